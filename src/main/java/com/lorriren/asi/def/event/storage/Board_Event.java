/*
 * Common abstract base for board events; it adds no state and passes source, thread, timestamp,
 * failure code and supplementary data straight to Storage_Event.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Board_Event extends Storage_Event {

    public Board_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }
}
