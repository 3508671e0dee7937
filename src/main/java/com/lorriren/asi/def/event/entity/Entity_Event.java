package com.lorriren.asi.def.event.entity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

/**
 *	Entity_Event
 *	This class is an implementation of a {@link HighLevelEvent}
 *	specifically for events involving Entities.
 */
public abstract class Entity_Event extends HighLevelEvent{

	/**
	 * Passes every argument unchanged to HighLevelEvent, keeping the timestamp, failCode, suppData
	 * order used by all subclasses.
	 */
	public Entity_Event(EntityIdent evtSrc, 
		    		    ThreadIdent thread, 
		    		    long timestamp, 
		    		    long failCode, 
		    		    String suppData){
		super(evtSrc, thread, timestamp, failCode, suppData);
	}
}
