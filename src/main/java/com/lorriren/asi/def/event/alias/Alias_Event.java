/*
 * Abstract base for alias events; it forwards source, thread, timestamp, fail code and
 * supplementary data to HighLevelEvent in that order.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Alias_Event extends HighLevelEvent {

    public Alias_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }
}
