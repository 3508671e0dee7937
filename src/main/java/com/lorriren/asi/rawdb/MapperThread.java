/*
 * Reads the event blobs stored for one agent and host in a raw database file, decodes each blob in
 * the format named by the file, and feeds the events to a processor that updates a shared
 * HostState. After all rows it writes the dirty nodes and edges and all edges through
 * StorageManager, then prints error counts. setDBFile must run before setAgentIDHostID, because
 * the type it derives picks the processor. The one-argument constructor leaves agent and host
 * unset, so setAgentIDHostID or updateState has to be called before run.
 */
package com.lorriren.asi.rawdb;

import com.zenlerex.am.asi.reports.WindowsPBReportHandler;
import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.rawdb.protobuf.Message;
import com.lorriren.asi.storage.StorageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.InflaterInputStream;

public class MapperThread extends Thread 
{
	public static final String LogGroup = "GraphGen.MapperThread";
	final protected static GroupLogger Log = new GroupLogger(LogGroup);

	public HostState getHostState() {
		return orderedEventCallback.getHostState();
	}

	public MapperThread(String dbFile, String agent_id, String host_id) 
	{
		init(dbFile,agent_id,host_id);
	}

	public MapperThread(String dbFile) 
	{
		setDBFile(dbFile);
	}

	private void init(String dbFile, String agent_id, String host_id)
	{
		setDBFile(dbFile);
		setAgentIDHostID(agent_id,host_id);
	}

	public void waitFinished()
	{
	}

	private void setDBFile(String dbFile)
	{
		this.dbFile = dbFile;
		hostQuery = new HostQueryer(dbFile); 
		// the data type is the middle part of "<name>.<type>.<ext>"
		String strType = new File(dbFile).getName().replaceFirst("^[^.]+\\.(.*)\\.[^.]+$","$1");
		DBPBDataType = TPBDataType.MapTo(strType);

	}

	/**
	 * Must run after setDBFile, since the processor chosen depends on DBPBDataType. UNKNOWN (the
	 * old Linux format) gets the Linux organizer too.
	 */
	public void setAgentIDHostID(String agent_id, String host_id)
	{
		this.agent_id = agent_id;
		this.host_id = host_id;
		// new agent id & host id, so create a new one
		orderedEventCallback = new OrderedEventCallback(agent_id, host_id, DBPBDataType.toString());  
		switch (DBPBDataType)
		{
			case UNKNOWN:
			case LINUX_PB1:
				eventOrganizer = new EventOrganizer(orderedEventCallback);	
				break;
			case WINDOWS_PB2_v25:
				windowsASIReportHandler = new WindowsASIEventProcessor(orderedEventCallback);
				break;
			case WINDOWS_PB2_v28:
				windowsASIReportHandler = new com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor(orderedEventCallback);
				break;
		}

	}

	// this function will only have to be called if the agent changes.
	public void updateState(String agent_id, String host_id, String dbFile)
	{
		init(dbFile,agent_id,host_id);
	}

	public void run()
	{

		// On null the thread returns here, so neither the storage writes nor the statistics below
		// happen.
		ResultSet rs = hostQuery.get_events_from_agent_id_and_host_id(agent_id, host_id);
		if (rs==null)
		{
			System.err.println("no data returned for agent id: " + agent_id +  " in file: " + dbFile);
			return;
		}

		// The result set is closed on leaving this block, whether the loop ends normally or by
		// SQLException.
		try (rs)
		{
			while (rs.next())
			{
				// Column 1 holds one stored blob, which is an event array.
				byte[] myBlob = rs.getBytes(1);

				// Each row has its own handler, so a blob that fails to parse or process is logged
				// and skipped while later rows still run.
				try
				{
					// old format...
					if (DBPBDataType==TPBDataType.UNKNOWN)
					{
						// The old format is stored uncompressed, so it is parsed straight from the
						// bytes.
						Message.PBEventArray eventArray = Message.PBEventArray.parseFrom(myBlob);
						for (int i = 0; i < eventArray.getEventCount(); i++) 
						{
		  					Message.PBEvent event = eventArray.getEvent(i);	  
		  					eventOrganizer.take(event);

		  				}
					}
					else // new format!
					{
						// Every other format is zlib-compressed, and the inflating stream is
						// handed to the protobuf parser.
						InflaterInputStream zInput = new InflaterInputStream(new ByteArrayInputStream(myBlob));
						switch (DBPBDataType)
						{
							case LINUX_PB1:
								Message.PBEventArray eventArray = Message.PBEventArray.parseFrom(zInput);
								for (int i = 0; i < eventArray.getEventCount(); i++) 
								{
				  					Message.PBEvent event = eventArray.getEvent(i);	  
				  					eventOrganizer.take(event);
				  				}
				  				break;
				  			case WINDOWS_PB2_v25:
								windowsASIReportHandler.process(pb2message.PB2ASIEventArray.parseFrom(zInput));
								break;
							case WINDOWS_PB2_v28:
								windowsASIReportHandler.process(com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.parseFrom(zInput));
								break;
							default:
								Misc.FAIL("Unrecognized PB Data type %s",DBPBDataType.toString());

						}

						
					}
	  				
	  			}	  			
	  			catch (Throwable e)
	  			{
	  				Log.logExcept(e);
	  			}
	  		}
	  			
	  		// Only the two Linux types have an organizer; the Windows processors get no closing
	  		// call here.
	  		if (DBPBDataType==TPBDataType.UNKNOWN || DBPBDataType==TPBDataType.LINUX_PB1) eventOrganizer.finish();
	  		// have to write the dirty nodes and edges out as a fallthrough
	  		HostState hostState = orderedEventCallback.getHostState();
	  		// Runs only when reading the rows raised no SQLException; dirty nodes and edges go out
	  		// first, then the full edge list.
	  		StorageManager.writeDirty(hostState.getDirtyNodes(), hostState.getDirtyEdges());
			StorageManager.insertEdges(hostState.getEdges());
	  				
		} catch (SQLException e)
		{ 
			e.printStackTrace();
		}
		// Reached after an SQLException too, so the statistics print even when reading stopped
		// early.
		HostState hostState = orderedEventCallback.getHostState();
		int hEvtErrCnt = hostState.getHLEventErrorCount();
		int hEvtCnt = hostState.getHLEventCount();
		// With 5 errors out of 200 events this is 2.5 and prints as "(2.50)"; with zero events the
		// double division gives NaN, or Infinity if errors were counted.
		double errorRate = (double)hEvtErrCnt/(double)hEvtCnt*100;
		System.out.print(hostState.getHostId() + ", protobuf error: " + hostState.getPBEventErrorCount() + "/" + hostState.getPBEventFilterCount() + "/" + hostState.getPBEventCount() + 
				", HL error: " + hEvtErrCnt + "/" + hEvtCnt);
		System.out.format(" (%.2f)", errorRate);
		System.out.println(", recovered events: " + hostState.getPBRecoveredEventCount());

		
	}
	
	// for linux
	private EventOrganizer eventOrganizer=null;

	// events come to the orderedEventCallback after we do aggregation via the eventOrganizer
	private OrderedEventCallback orderedEventCallback=null;

	/**
	 * Kept only so run can query the database.
	 */
	private String agent_id=null;
	private String host_id=null;
	private HostQueryer  hostQuery=null;
	private String dbFile=null;

	/**
	 * Set only for the two Windows types.
	 */
	private WindowsPBReportHandler windowsASIReportHandler=null;

	/**
	 * Stays UNKNOWN until setDBFile maps the file name.
	 */
	private TPBDataType DBPBDataType=TPBDataType.UNKNOWN;
	
}
