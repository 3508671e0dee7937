package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.communication.Communication_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

/**
 *	Socket_Event
 *	this class is an implementation of a high level event
 *	specifically for events involving Sockets.
 */
public abstract class Socket_Event extends Communication_Event{
	
	/**
	 * Passes every argument unchanged to Communication_Event, keeping the timestamp, failCode,
	 * suppData order used up the hierarchy.
	 */
	public Socket_Event(EntityIdent evtSrc, 
							    ThreadIdent thread, 
							    long timestamp, 
							    long failCode, 
							    String suppData){
		super(evtSrc, thread, timestamp, failCode, suppData);
	}

}
