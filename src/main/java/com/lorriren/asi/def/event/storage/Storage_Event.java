/*
 * Abstract base for storage-related high-level events. It adds no state and passes the source,
 * thread, timestamp, fail code and supplementary data straight to HighLevelEvent.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Storage_Event extends HighLevelEvent {

    public Storage_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }
}
