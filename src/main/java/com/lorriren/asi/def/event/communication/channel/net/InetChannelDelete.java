/*
 * Records the deletion of an internet channel. The constructor attaches an ObjectDestroy as a
 * remove event. checkError flags a deletion whose channel is not known on Windows. generateGraph
 * adds a single delete edge from the process node to the channel node.
 */
package com.lorriren.asi.def.event.communication.channel.net;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

public class InetChannelDelete extends InetChannel_Event {
	public InetChannelDelete(EntityIdent src, ThreadIdent thread, 
			INetChanIdent target, String suppData,
            long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
		ObjectDestroy objDes = new ObjectDestroy(this,target);
		addRemoveEvent(objDes);
	}

	@Override
	public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
        // In real-time reporting mode no check is made, and the deletion is reported as not fixed.
        if (RTHTTPClient.isRealTimeReportToBP) return ErrorStatus.ERROR_NOT_FIXED;
        
		ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
		
		switch (hostState.getOSType()) {
		case LINUX:
			// Not implemented yet
			break;
		case WINDOWS:
			ObjectState objectState = hostState.getObjectState(inetchannel);
			// Unlike the access event, an unknown channel is not registered here, so the deletion
			// stays unfixed.
			if (objectState == null) {
				// Not registered yet
				errorStatus = ErrorStatus.ERROR_NOT_FIXED;
			}
			break;
		default:
			// Any other OS type goes to Misc.FAIL; if that returns, NO_ERROR is returned.
			Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
			break;
		}
		
		return errorStatus;
	}

	/**
	 * Defines object specific graph updates.
	 * 
	 * @param hostState
	 *            - host model
	 */
	@Override
	public void generateGraph(HostState hostState) {
		// The cast expects the event source to resolve to a ProcessNode.
		ProcessNode pNode = (ProcessNode) evtSrc.getNode(hostState);
		_ObjectNode channelNode = inetchannel.getNode(hostState);
		long timestamp = timeStamp.getTimeStamp();
		long tid = getSrcThreadId(); 
		_BaseEdge DeleteEdge = inetchannel.genChannelDeleteEdge(pNode, channelNode, timestamp, hostState.getSeq(), tid);
		// The inherited overload gets the delete edge before the edge is added to the host graph.
		generateGraph(hostState, DeleteEdge);
		hostState.addEdge(DeleteEdge);
	}
}
