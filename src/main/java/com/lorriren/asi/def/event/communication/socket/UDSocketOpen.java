package com.lorriren.asi.def.event.communication.socket;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	UDSocketOpen
 *	this class represents the UDSocketOpen high level event.
 *	it takes an UDSocketIdent and a descriptor, builds an ObjectOpen
 *	event and adopts that event's update events as its own.
 */
public class UDSocketOpen extends UDSocket_Event{
	
	public UDSocketOpen(EntityIdent src,
					 ThreadIdent thread,
					 UDSocketIdent socketIdent,
					 RegularDescriptor desc,
					 AccessRightSet arSet,
					 String suppData,
					 long failCode,
					 long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		// This ObjectOpen is built only to borrow its update events; unlike InetSocketOpen it is
		// never queued as an after event.
		ObjectOpen objOpen = new ObjectOpen(src, thread, socketIdent, desc, null, arSet, suppData, failCode, timestamp);
		// The list is read straight after construction, so only update events the ObjectOpen
		// constructor added are taken.
		addUpdateEvents(objOpen.getUpdateEventList());
	}

	@Override
	public void generateGraph(HostState hostState) {

	}
}
