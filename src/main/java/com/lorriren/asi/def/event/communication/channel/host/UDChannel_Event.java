/*
 * Abstract base for Unix-domain channel events, placed under NameChannel_Event. It adds no state
 * and forwards the five common fields unchanged to its parent.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class UDChannel_Event 
    extends NameChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public UDChannel_Event(EntityIdent evtSrc, 
            ThreadIdent thread, 
            long timestamp, 
            long failCode, 
            String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }

}
