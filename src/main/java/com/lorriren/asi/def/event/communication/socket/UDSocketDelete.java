package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	UDSocketDelete
 *	this class represents the UDSocketDelete high level event.
 *	it records the deallocation of a UNIX Domain Socket as an ObjectDestroy remove event.
 */
public class UDSocketDelete extends UDSocket_Event{
	
	/**
	 * socket is not stored; it is only passed to the ObjectDestroy built below.
	 */
	public UDSocketDelete(EntityIdent src, 
												   ThreadIdent thread, 
												   UDSocketIdent socket, 
												   String suppData, 
												   long failCode, 
												   long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		// The destroy is registered with addRemoveEvent, not as an update event.
		ObjectDestroy objDes = new ObjectDestroy(this, socket);
		addRemoveEvent(objDes);
	}

	@Override
	public void generateGraph(HostState hostState) {

	}
}
