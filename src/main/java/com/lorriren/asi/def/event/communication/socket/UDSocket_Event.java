package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

/**
 *	UDSocket_Event
 *	this class is an implementation of a high level event
 *	specifically for events involving UNIX Domain Sockets
 */
public abstract class UDSocket_Event extends Socket_Event{
	
	/**
	 * Parameters follow the super order of timestamp, failCode, suppData; the concrete subclasses
	 * take them reversed.
	 */
	public UDSocket_Event(EntityIdent evtSrc,
											 ThreadIdent thread,
											 long timestamp,
											 long failCode,
											 String suppData){
		super(evtSrc, thread, timestamp, failCode, suppData);
	}

}
