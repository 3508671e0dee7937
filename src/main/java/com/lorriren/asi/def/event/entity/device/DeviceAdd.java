/*
 * Turns the addition of a device into a high-level event. After the device event base stores the
 * common data, the constructor queues one ObjectCreate for the device as an update event.
 */
package com.lorriren.asi.def.event.entity.device;

import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	DeviceAdd high level event
 *	Records the creation of a device as an ObjectCreate update event.
 */
public class DeviceAdd extends Device_Event{

    public DeviceAdd(EntityIdent src,
					 ThreadIdent thread,
					 DeviceIdent device,
					 String suppData,
					 long failCode, 
					 long timestamp) {
		super(src, thread, timestamp, failCode, suppData);
		// The event itself is passed to ObjectCreate along with the device.
		ObjectCreate objCrt = new ObjectCreate(this, device);
		addUpdateEvent(objCrt);
	}

	@Override
	public void generateGraph(HostState hostState) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
