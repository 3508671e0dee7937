/*
 * Records a process accessing an established internet channel. The constructor attaches a
 * CtrlAccess update that carries the access right, amount and duration. checkError repairs the
 * host model before the event is applied. generateGraph adds one access edge from the process node
 * to the channel node.
 */
package com.lorriren.asi.def.event.communication.channel.net;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

public class InetChannelAccess extends InetChannel_Event {
  
	static int _create_count = 0;

	public InetChannelAccess(EntityIdent src, ThreadIdent thread, 
			INetEstablishedChannel target, AccessRight right,
            long amount, int duration, String suppData,
            long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
        // The right, amount and duration are kept only in this CtrlAccess, not in fields of the
        // event.
        CtrlAccess ctrlAcc = new CtrlAccess(this, target, right, amount, duration);
		addUpdateEvent(ctrlAcc);
	}

	@Override
	public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
        // In real-time reporting mode no model repair is tried, and every access is reported as
        // not fixed.
        if (RTHTTPClient.isRealTimeReportToBP) return ErrorStatus.ERROR_NOT_FIXED;
        
		ErrorStatus errorStatus = ErrorStatus.NO_ERROR;

		switch (hostState.getOSType()) {
		case LINUX:
			// Not implemented yet
			break;
		case WINDOWS:
			// On Windows an unknown channel is registered here on the fly, so the access can go
			// ahead and ERROR_FIXED is returned.
			ObjectState objectState = hostState.getObjectState(inetchannel);
            if (objectState == null&&!RTHTTPClient.isRealTimeReportToBP) {
				// If the object is not registered with us yet, then we must create it.
				inetchannel.registerObject(hostState, null, this);
				errorStatus = ErrorStatus.ERROR_FIXED;
			}
			break;
		default:
			// Any OS type other than Linux or Windows goes to Misc.FAIL; if that returns, NO_ERROR
			// is returned.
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
		// The cast expects the event source to resolve to a ProcessNode; any other node type
		// throws ClassCastException.
		ProcessNode pNode = (ProcessNode) evtSrc.getNode(hostState);
		
		long timestamp = timeStamp.getTimeStamp();
		long tid = getSrcThreadId();
		
		// The access edge runs from the process node to the channel node.
		_BaseEdge AccessEdge = inetchannel.genChannelAccessEdge(pNode, inetchannel.getNode(hostState), timestamp,hostState.getSeq(), tid);
		// The inherited overload gets the edge first, and only then is the edge added to the host
		// graph.
		generateGraph(hostState, AccessEdge);
		hostState.addEdge(AccessEdge);
	}
	
}
