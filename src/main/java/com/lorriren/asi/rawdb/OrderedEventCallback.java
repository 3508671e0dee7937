/*
 * Holds the HostState for one agent and host and turns Linux protobuf events into high-level
 * events through OldLinuxEventBuilder, applying each to that state. handle builds and applies
 * events and returns -1 for a process event with negative exit, 0 when the builder yields nothing,
 * and 1 otherwise. try_handle only asks the builder about the event, filling the caller's
 * TryHandleResult, and applies nothing itself.
 */
package com.lorriren.asi.rawdb;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.event.OldLinuxEventBuilder;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;
import com.lorriren.asi.rawdb.protobuf.Message;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class OrderedEventCallback 
{
	public static final String LogGroup = "OrderedEventCallback(Linux)";
	final protected static GroupLogger Log = new GroupLogger(LogGroup);
	
	public OrderedEventCallback(String agent_id, String host_id, String OS)
	{
		this.agent_id = agent_id;
		// host ids shorter than a UUID string become name-based UUIDs
		if (host_id.length()<36){
			host_id = UUID.nameUUIDFromBytes(host_id.getBytes()).toString();
		}
		this.host_id = host_id;
		// An id of 36 or more characters must already be a valid UUID string, or UUID.fromString
		// throws IllegalArgumentException.
		UUID hostID= UUID.fromString(host_id);
		hostState = HostState.getHostStateAndCreateIfNotExist(agent_id, hostID, OS);

		builder = new OldLinuxEventBuilder(hostState);
	}
	
	public HostState getHostState()
	{
		return hostState;
	}

	
	private String host_id=null;
	private String agent_id=null;
	
	private OldLinuxEventBuilder builder = null;
	private HostState hostState = null;
	
	private int index = 0;

	
	private void logHostStateStats()
	{
		// Statistics are logged when the high-level event count hits a multiple of 1000 in
		// real-time mode, or of 100000 otherwise.
		if(RTHTTPClient.isRealTimeReportToBP){
			if( hostState.getHLEventCount() % 1000 == 0 ){
				doLogHostStateStats();
			}
		}
		else if( hostState.getHLEventCount() % 100000 == 0 )
		{
			doLogHostStateStats();
		}
	}
	
	private void doLogHostStateStats()
	{
		Map<ProcessIdent, ProcessState> procTable = hostState.getProcTable();
		Log.Info( "hostState: %s, edges: %d, procTable procs: %d, objTable objs: %d",
				hostState.getHostId(), hostState.getEdges().size(), procTable.keySet().size(), hostState.getObjTableSize() );
		
		Set<ProcessIdent> procSet = procTable.keySet();
		// Builds a space-separated list such as "12 34 ", logged only at Fine level.
		String pids = "";
		for( ProcessIdent procIdent : procSet ){
			pids += procIdent.getPid() + " ";
		}
		
		Log.Fine( "PIDs: %s", pids );
	}

	public int handle(Message.PBEvent event) 		
	{
		// Host info updates switch the host to periodic reporting; user info updates are ignored,
		// and both still return 1.
		if( event.hasHostInfoUpdateEvent() ) {
			hostState.setIsPeriodicReporting(true);
		}
		else if( event.hasUserInfoUpdateEvent() ) {
		}
		else if ( event.hasProcessEvent() ) {
			Message.PBProcessEvent pEvent = event.getProcessEvent();
			// A negative exit value rejects the event before the builder sees it.
			if(pEvent.getExit()<0 ) {
				return -1;
			}
			List<HighLevelEvent> highLevelEventList = builder.build( event );
			if( highLevelEventList == null ) {
				return 0;
			}
			for( HighLevelEvent highLevelEvent : highLevelEventList ){
				highLevelEvent.process( hostState );

				logHostStateStats();
			}
		}

		return 1;
	}

	/**
	 * Host info, user info and other events return 0; a process event with negative exit returns
	 * -1; any other process event returns what the builder reports, with retval passed through to
	 * it.
	 */
	public int try_handle(Message.PBEvent event, TryHandleResult retval) 
	{

		if( event.hasHostInfoUpdateEvent() ) {

			return 0;
		}
		else if( event.hasUserInfoUpdateEvent() ) {
			return 0;
		}

		else if ( event.hasProcessEvent() ) {
			Message.PBProcessEvent pEvent = event.getProcessEvent();
			if(pEvent.getExit()<0) return -1;

			return builder.knownPIDOrProcessOrThreadCreate(event,retval);
		} else 
		return 0;
			
	
	}
}
