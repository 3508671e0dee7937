/*
 * Runs one endless loop that drains a static queue of requests, optionally hands each to the
 * real-time forwarder queue, and writes it to the hourly raw database unless its sequence number
 * repeats. A timer logs the written and dropped counts and the forwarder queue size every 10
 * seconds.
 */
package com.lorriren.asi.database;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.RTConsumer;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.rtforwarder.RTForwarderListeningThread;
import com.lorriren.asi.server.RequestObject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DatabaseWriterThread extends Thread {
	protected static final GroupLogger Log = new GroupLogger("DBWriter");
	static RTConsumer rtConsumer = new RTConsumer();
	/**
	 * Incremented only by the loop and read by the timer thread; volatile lets the timer see the
	 * latest count.
	 */
	class Counter { 
		  private volatile long count = 0; 
		 
		  public void increment() { 
		    count++; 
		  } 
		 
		  public long getCounter() { 
		    return count; 
		  } 
		}

	static LinkedBlockingQueue<RequestObject> queue = new LinkedBlockingQueue<RequestObject>();

	@Override
	public void run() {
		Counter counter = new Counter();
		Counter dropCounter = new Counter();
		Timer t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
		 
		    @Override
		    public void run() {
		      Log.Info("Writing " + counter.getCounter() + " DB entries");
		      Log.Info("Dropped " + dropCounter.getCounter() + " DB entries");
		      Log.Info("ForwarderQueue size "+ RTForwarderListeningThread.getQueue().size());
		    }
		 
		  }, 0, 10000);
		
		RequestObject req = null;
		while (true) {
			try {
				// A 2 second timeout or an interruption both just start another iteration, so the
				// loop never ends.
				req = DatabaseWriterThread.queue.poll(2,
						TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
				req = null;
			}
			if (req == null) {
				continue;
			}
			// add to RT forwarder queue, drop if full
			if (RTHTTPClient.isRealTimeReportToBP) {
				// A request dropped here because the forwarder queue is at its threshold is still
				// written to the database below.
				if (RTForwarderListeningThread.getQueue().size() < RTForwarderListeningThread.getQueueSizeThreshold()) {
					RTForwarderListeningThread.getQueue().add(req);
				} else {
					dropCounter.increment();
				}
			}
			// A failure to open the file or to insert is printed and that request is lost; the
			// loop continues.
			try {
				DatabaseRaw db = DatabaseRaw.getDatabase(
						req.adjusted_event_timestamp, req.OS, req.fileExtension);
				if (!db.checkDuplicate(req.agentID, req.seq)) {
					try {
						db.write(req.seq, req.time_delta,
								req.adjusted_event_timestamp, req.agentID,
								req.hostID, req.data, req.local_timestamp);
						counter.increment();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static LinkedBlockingQueue<RequestObject> getQueue() {
		return queue;
	}

}
