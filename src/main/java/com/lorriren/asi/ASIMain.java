/*
 * Builds a graph database from SQLite event files. main creates the store, then handles each file
 * named on the command line in turn: it reads the file's agent and host ID pairs, maps each pair's
 * events with one reused MapperThread, and then matches channels and inserts network edges through
 * HostState's static calls before moving to the next file. The store is shut down once, after all
 * files. The enumerateSQLFiles helpers collect .sqlite paths in name order, either under one
 * directory tree or across a day-by-day range of dated directories.
 */
package com.lorriren.asi;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.rawdb.HostQueryer;
import com.lorriren.asi.rawdb.MapperThread;
import com.lorriren.asi.storage.StorageManager;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ASIMain {
    public static final String LogGroup = "GraphGenerator";
    protected static final GroupLogger Log = new GroupLogger(LogGroup);
    
    public static boolean createIndex = true;
    
    public static String DBfilename = "./graph_db";
    
    private static void enumerateDirectory(File dir, List<String> fileList) {
        File[] files = dir.listFiles();
        // Sorting by name makes the recursive walk depth-first and lexicographic, so the list
        // comes out in the same order on every run.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return f1.getName().compareTo(f2.getName());
            }
        });
        for(File file: files) {
            if (file.isDirectory()) {
                enumerateDirectory(file, fileList);
            } else {
                // This is a file.
                String fileName = file.getName();
                // The suffix test ignores case, so .SQLITE files count too.
                if(fileName.toLowerCase().endsWith(".sqlite")) {
                    fileList.add(file.getAbsolutePath());                    
                }
            }
                
        }
    }
    
    public static List<String> enumerateSQLFiles(String dirPath) {
        List<String> fileList = new LinkedList<String>();
        File directory = new File(dirPath);
        if(directory.exists()) {
            if(directory.isDirectory()) {
                ASIMain.enumerateDirectory(directory, fileList);
            } else {
                // An existing plain file is added as given, without the suffix check; a missing
                // path yields an empty list.
                fileList.add(dirPath);
            }            
        }
        return fileList;
    }
    
    public static List<String> enumerateSQLFiles(String startDate, String endDate) {
        Date start = ASIUtil.stringToDate(startDate);
        Date end = ASIUtil.stringToDate(endDate);
        
        List<String> fileList = new LinkedList<String>();
        
        if(start == null || end == null) {
            System.out.println("Can't parse the provided input string");
            System.exit(-1);
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        // Each day from start (inclusive) to end (exclusive) is visited: a start of the 1st and an
        // end of the 3rd lists the directories for the 1st and 2nd.
        while(start.before(end)) {
            String dir = ASIUtil.dateToPath(cal);
           
            fileList.addAll(ASIMain.enumerateSQLFiles(dir));
            
            cal.add(Calendar.DAY_OF_MONTH, 1);
            start = cal.getTime();
        }
        return fileList;
    }
    
    
    public static void main(String[] args) {
       
        if (!StorageManager.createDatabase(createIndex, "Neo4J", DBfilename)) {
        	Log.Error("DB creation error");
        	return;
        }
		HostQueryer hostQueryer;
		for (String dbFile : args) {
			System.out.println(dbFile);
			hostQueryer = new HostQueryer(dbFile);

			List<String> agentIds = new LinkedList<String>();
			List<String> hostIDs = new LinkedList<String>();
			// The queryer is cleaned up before any mapping starts. The two lists are then walked
			// in step, pairing the agent and host IDs found at the same position.
			hostQueryer.get_all_agent_ids_host_ids(agentIds, hostIDs);
			hostQueryer.cleanup();
			
			Iterator<String> agentIterator = agentIds.iterator();
			Iterator<String> hostIterator = hostIDs.iterator();
			MapperThread mapperThread = new MapperThread(dbFile);
			while (agentIterator.hasNext()) {
				String agent_id = agentIterator.next();
				String host_id = hostIterator.next();
				System.out.println(host_id);
				mapperThread.setAgentIDHostID(agent_id, host_id);
				// run() is a plain call, so each pair is fully mapped before the next pair is set.
				mapperThread.run();
			}
		    HostState.matchChannels();
		    
		    HostState.insertNetworkEdges();
		}
        StorageManager.shutdownDatabase();
    }
}
