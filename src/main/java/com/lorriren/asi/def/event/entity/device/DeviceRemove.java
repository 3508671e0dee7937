/*
 * Turns the removal of a device into a high-level event. After the device event base stores the
 * common data, the constructor queues one ObjectDestroy for the device through addRemoveEvent, not
 * addUpdateEvent as the create, access and metadata device events use.
 */
package com.lorriren.asi.def.event.entity.device;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	DeviceRemove high level event
 *	Records the removal of a device as an ObjectDestroy remove event.
 */
public class DeviceRemove extends Device_Event{

    public DeviceRemove(EntityIdent src,
						ThreadIdent thread,
						DeviceIdent device,
						String suppData,
						long failCode, 
						long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		ObjectDestroy objDes = new ObjectDestroy(this, device);
		addRemoveEvent(objDes);
	}

	@Override
	public void generateGraph(HostState hostState) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
