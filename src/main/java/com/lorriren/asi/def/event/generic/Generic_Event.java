/*
 * Abstract base for generic events that adds nothing to HighLevelEvent; it only forwards the
 * source, thread, time, fail code and extra data.
 */
package com.lorriren.asi.def.event.generic;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Generic_Event extends HighLevelEvent {
    public Generic_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }
}
