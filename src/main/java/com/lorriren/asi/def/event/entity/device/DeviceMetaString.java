/*
 * Turns string metadata about a device into a high-level event. After the device event base stores
 * the common data, the constructor wraps the device and the MetaStrings map in one
 * CtrlMetaAccessStrings update event.
 */
package com.lorriren.asi.def.event.entity.device;

import com.lorriren.asi.def.event.CtrlMetaAccessStrings;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 *	DeviceMetaString high level event
 *	Records string metadata of a device as a CtrlMetaAccessStrings update event.
 */
public class DeviceMetaString extends Device_Event{

    public DeviceMetaString(EntityIdent src,
							ThreadIdent thread,
							DeviceIdent device,
							MetaStrings map,
							String suppData,
							long failCode, 
							long timestamp){
		super(src, thread, timestamp, failCode, suppData);
		// The third argument is passed as null; only the device and the map are supplied.
		CtrlMetaAccessStrings ctrlMetaStr = new CtrlMetaAccessStrings(this, device, null, map);
		addUpdateEvent(ctrlMetaStr);
	}

	@Override
	public void generateGraph(HostState hostState) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
