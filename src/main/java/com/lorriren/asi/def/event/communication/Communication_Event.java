/*
 * Abstract base for communication events; it adds nothing to HighLevelEvent and passes source,
 * thread, timestamp, fail code and supplementary data straight up.
 */
package com.lorriren.asi.def.event.communication;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Communication_Event extends HighLevelEvent {

	public Communication_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
		super(evtSrc, thread, timestamp, failCode, suppData);
	}

}
