/*
 * Abstract base for account events; it only forwards its constructor arguments to HighLevelEvent.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Account_Event extends HighLevelEvent {

    /**
     * The order here is timestamp, failCode, suppData, the reverse of the trailing suppData,
     * failCode, timestamp in subclass constructors.
     */
    public Account_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }

}
