package com.lorriren.asi.def.event.entity.device;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	DeviceOpen high level event
 *	Records the opening of a device and queues a related ObjectOpen
 *	event to run after this one.
 */
public class DeviceOpen extends Device_Event{

    public DeviceOpen(EntityIdent src,
					  ThreadIdent thread,
					  DeviceIdent device,
					  DescriptorAlias desc,
					  AccessRightSet arSet,
					  String suppData,
					  long failCode,
					  long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		// Unlike InetSocketOpen, graph generation is not switched off on this queued ObjectOpen.
		ObjectOpen objOpen = new ObjectOpen(src, thread, device, desc, null, arSet, suppData, failCode, timestamp);
		// Queued as an after event rather than merged into this event's update events.
		addAfterEvent(objOpen);
	}

	@Override
	public void generateGraph(HostState hostState) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
