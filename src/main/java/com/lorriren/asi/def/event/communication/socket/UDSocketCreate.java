package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	UDSocketCreate
 *	this class represents the UDSocketCreate high level event.
 *	it records the allocation of a UNIX Domain Socket as an ObjectCreate update event.
 */
public class UDSocketCreate extends UDSocket_Event{
	
	/**
	 * socketIdent is not stored, unlike InetSocketCreate, so this event has no toString that
	 * prints the socket.
	 */
	public UDSocketCreate(EntityIdent src, 
												   ThreadIdent thread, 
												   UDSocketIdent socketIdent, 
												   String suppData, 
												   long failCode,
												   long timestamp){
		// The super call takes timestamp, failCode and suppData in the reverse of this
		// constructor's parameter order.
		super(src, thread, timestamp, failCode, suppData);
		ObjectCreate objCrt = new ObjectCreate(this, socketIdent);
		addUpdateEvents(objCrt);
	}

	@Override
	public void generateGraph(HostState hostState) {

	}
}
