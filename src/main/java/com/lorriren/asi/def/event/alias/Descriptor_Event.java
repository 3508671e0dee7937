/*
 * Abstract base for descriptor events that only forwards source, thread, timestamp, fail code and
 * supplementary data to Alias_Event.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Descriptor_Event extends Alias_Event {

	public Descriptor_Event(EntityIdent evtSrc, ThreadIdent thread,
			long timestamp, long failCode, String suppData) {
		super(evtSrc, thread, timestamp, failCode, suppData);
	}

}
