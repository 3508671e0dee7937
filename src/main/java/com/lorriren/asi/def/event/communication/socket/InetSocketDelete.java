package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	InetSocketDelete
 *	this class represents the InetSocketDelete high level event.
 *	it records the deallocation of an InetSocket as an ObjectDestroy remove event.
 */
public class InetSocketDelete extends InetSocket_Event{
	
	/**
	 * The socket is not stored in a field, so unlike InetSocketCreate there is no toString here
	 * that prints it.
	 */
	public InetSocketDelete(EntityIdent src, 
												   ThreadIdent thread, 
												   INetSocketIdent socket, 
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
