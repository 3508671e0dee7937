/*
 * Abstract base for channel events; it adds no state or behaviour and forwards source, thread,
 * timestamp, fail code and supplementary data to Communication_Event.
 */
package com.lorriren.asi.def.event.communication.channel;

import com.lorriren.asi.def.event.communication.Communication_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Channel_Event extends Communication_Event {

	public Channel_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
		super(evtSrc, thread, timestamp, failCode, suppData);
	}

}
