/*
 * Turns the creation of an internet socket into a high-level event. The constructor passes source,
 * thread, time, fail code and extra data to the socket event base, keeps the socket identity, and
 * queues one ObjectCreate for that identity as an update event.
 */
package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	InetSocketCreate
 *	this class represents the InetSocketCreate high level event.
 *	it records the allocation of an InetSocket as an ObjectCreate update event.
 */
public class InetSocketCreate extends InetSocket_Event{
	protected final INetSocketIdent socketIdent;
	
	public InetSocketCreate(EntityIdent src, 
												   ThreadIdent thread, 
												   INetSocketIdent socketIdent, 
												   String suppData, 
												   long failCode, 
												   long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		this.socketIdent = socketIdent;
		ObjectCreate objCrt = new ObjectCreate(this, socketIdent);
		addUpdateEvents(objCrt);
	}

	@Override
	public void generateGraph(HostState hostState) {

	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// Output looks like "[7] InetSocketCreate {<socket>}" for a source id of 7; socketIdent is
		// dereferenced here, so a null identity makes this throw.
		sb.append("[");
		sb.append(evtSrc.getIdNumber());
		sb.append("] ");
		sb.append("InetSocketCreate");
		sb.append(" {");
		sb.append(socketIdent.toString());
		sb.append("}");
		return sb.toString();
	}
}
