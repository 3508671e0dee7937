package com.lorriren.asi.def.event.entity.device;

import com.lorriren.asi.def.event.entity.Entity_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

/**
 *	Device_Event
 *	This class is an implementation of an {@link Entity_Event}
 *	specifically for events involving Devices.
 */
public abstract class Device_Event extends Entity_Event{

    /**
     * Passes every argument unchanged to Entity_Event, keeping the timestamp, failCode, suppData
     * order; subclasses take them reversed.
     */
    public Device_Event(EntityIdent evtSrc, 
						ThreadIdent thread, 
						long timestamp, 
						long failCode, 
						String suppData){
		super(evtSrc, thread, timestamp, failCode, suppData);
	}
}
