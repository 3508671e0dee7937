/*
 * Collects named CPU and wall-clock measurements and prints them as a table. startTimer creates a
 * TimeMeasure whose field initializers capture the start readings, and stopTimer computes the
 * elapsed values. printAllTimers lists every timer in start order, because the map is a
 * LinkedHashMap.
 */
package com.lorriren.asi;

import java.util.LinkedHashMap;

public class ASITimer {
	public static final String TOTAL = "Total";
	public static final String CHANNEL_MATCHING = "ChannelMatching";
	public static final String NEO4J_SHUTDOWN = "Neo4JShutDown";
	
	private final LinkedHashMap<String, TimeMeasure> measureMap = new LinkedHashMap<String, TimeMeasure>();
	public ASITimer() {
		
	}
	
	public void startTimer(String timerName) {
		// A repeated name is reported on stderr and the first measurement is kept; stopping an
		// unknown name is silently ignored.
		if(measureMap.containsKey(timerName)) {
			System.err.print("The timer " + timerName + " already exists");
			return;
		}
		TimeMeasure measure = new TimeMeasure();
		measureMap.put(timerName, measure);
	}
	
	public void stopTimer(String timerName) {
		if(!measureMap.containsKey(timerName)) {
			return;
		}
		TimeMeasure measure = measureMap.get(timerName);
		measure.stop();
	}
	
	public void printAllTimers() {
		String[] headers = {"Name", "User", "System", "CPU", "Wall", "sys/cpu"};
        int[] cols = {20, 10, 10, 10, 10, 10};
        
        StringPrint.printTableHeader(headers, cols, System.out);
        
		for(String timerName: measureMap.keySet()) {
			 TimeMeasure measure = measureMap.get(timerName);
			 double cpu = measure.cpuElapsed;
			 double user = measure.userElapsed;
			 double system = measure.systemElapsed;
			 double wall = measure.wallElapsed;
			 // Share of CPU time spent in system mode, as a percentage.
			 double percent = system / cpu * 100.0;
			 
			 String[] vals = new String[headers.length];
			 vals[0] = timerName;
			 vals[1] = String.format("%8.0f", user);
			 vals[2] = String.format("%8.0f", system);
			 vals[3] = String.format("%8.0f", cpu);
			 vals[4] = String.format("%8.0f", wall);
			 vals[5] = String.format("%2.2f %%", percent);
			 
			 StringPrint.printEntry(vals, cols, System.out);
		}
		
		StringPrint.printTableFooter(cols, System.out);
		
		// A timer named TOTAL must have been started, since its wall time drives the summary line.
		TimeMeasure total = measureMap.get(TOTAL);
		long totalWall = (long)total.wallElapsed;
		// Wall time is in milliseconds: 125000 ms gives sec = 125 % 60 = 5 and min = 2.
		long sec =  (totalWall / 1000) % 60 ;
		long min =  totalWall / 60000;
		System.out.println("Elapsed time (wall) = " + min + " min. " + sec + " sec.");
	}
	
	public class TimeMeasure {
        private final long startCpuTime = ASIUtil.getCPUtime();
        private final long startUserTime = ASIUtil.getUserTime();
        private final long startSystemTime = ASIUtil.getSystemTime();
        private final long startWallTime = System.currentTimeMillis();
        private double cpuElapsed = 0.0;
        private double userElapsed = 0.0;
        private double systemElapsed = 0.0;
        private double wallElapsed = 0.0;
        
        public void stop() {
        	// The CPU, user and system deltas are divided by 10^6, while wall time stays in
        	// milliseconds. Calling stop again recomputes every value from the original start
        	// readings.
        	cpuElapsed = (double)(ASIUtil.getCPUtime() - startCpuTime) / Math.pow(10, 6);
        	userElapsed = (double)(ASIUtil.getUserTime() - startUserTime) / Math.pow(10, 6);
        	systemElapsed = (double)(ASIUtil.getSystemTime() - startSystemTime) / Math.pow(10, 6);
        	wallElapsed = System.currentTimeMillis() - startWallTime;
        }
        
        @Override
        public String toString() {
        	StringBuilder sb = new StringBuilder();
        	sb.append("CPU Time: ");
        	sb.append(cpuElapsed);
        	sb.append(" ms ");
        	sb.append("Wall Time: ");
        	sb.append(wallElapsed);
        	sb.append(" ms (");
        	// Shows CPU time as a percentage of wall time.
        	sb.append(cpuElapsed / wallElapsed * 100.0);
        	sb.append("%)");
        	return sb.toString();
        }
	}
}
