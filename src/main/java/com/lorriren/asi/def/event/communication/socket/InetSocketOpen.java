/*
 * Turns the opening of an internet socket through a descriptor into a high-level event. The
 * constructor keeps the socket identity and descriptor for toString. It then builds an ObjectOpen
 * from the same source, thread, access rights, extra data, fail code and timestamp, and marks it
 * with setNoGraphGen(true). It queues that ObjectOpen with addAfterEvent, so the open is handled
 * as its own event following this one.
 */
package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	InetSocketOpen
 *	this class represents the InetSocketOpen high level event.
 *	it takes an INetSocketIdent and a descriptor and queues a related
 *	ObjectOpen event, without graph generation, to run after this one.
 */
public class InetSocketOpen extends InetSocket_Event{
	private final INetSocketIdent socketIdent;
	private final RegularDescriptor desc;

	public InetSocketOpen(EntityIdent src,
					 ThreadIdent thread,
					 INetSocketIdent socketIdent,
					 RegularDescriptor desc,
					 AccessRightSet arSet,
					 String suppData,
					 long failCode,
					 long timestamp){
		
		super(src, thread, timestamp, failCode, suppData);
		
		this.socketIdent = socketIdent;
		this.desc = desc;
		
		ObjectOpen objOpen = new ObjectOpen(src, thread, socketIdent, desc, null, arSet, suppData, failCode, timestamp);
		objOpen.setNoGraphGen(true);
		addAfterEvent(objOpen);
	}

	@Override
	public void generateGraph(HostState hostState) {

	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(evtSrc.getIdNumber());
		sb.append("] ");
		sb.append("InetSocketOpen");
		// Output looks like "[7] InetSocketOpen {desc=<descriptor>, <socket>}" for a source id of
		// 7; desc and socketIdent are both dereferenced, so either being null makes this throw.
		sb.append(" {desc=");
		sb.append(desc.toString());
		sb.append(", ");
		sb.append(socketIdent.toString());
		sb.append("}");
		return sb.toString();
	}
}
