/*
 * Turns a device access into a high-level event. After the device event base stores the common
 * data, the constructor records the access right, amount and duration for the device as one
 * CtrlAccess update event.
 */
package com.lorriren.asi.def.event.entity.device;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	DeviceAccess high level event
 *	Records an access to a device as a CtrlAccess update event.
 */
public class DeviceAccess extends Device_Event{

    public DeviceAccess(EntityIdent src,
						ThreadIdent thread,
						DeviceIdent device,
						AccessRight right, 
						long amount, 
						int duration, 
						String suppData,
						long failCode, 
						long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		// Built after super, so CtrlAccess is handed a base event whose fields are already set.
		CtrlAccess ctrlAcc = new CtrlAccess(this, device, right, amount, duration);
		addUpdateEvent(ctrlAcc);
	}

	@Override
	public void generateGraph(HostState hostState) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
