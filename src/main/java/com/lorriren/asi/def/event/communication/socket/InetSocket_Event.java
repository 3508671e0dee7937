package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

/**
 *	InetSocket_Event
 *	this class is an implementation of a high level event
 *	specifically for events involving INet Sockets
 */
public abstract class InetSocket_Event extends Socket_Event{
	
	/**
	 * Parameters follow the super order of timestamp, failCode, suppData; the concrete subclasses
	 * take them reversed.
	 */
	public InetSocket_Event(EntityIdent evtSrc,
											   ThreadIdent thread,
											   long timestamp,
											   long failCode,
											   String suppData){
		super(evtSrc, thread, timestamp, failCode, suppData);
	}

}
