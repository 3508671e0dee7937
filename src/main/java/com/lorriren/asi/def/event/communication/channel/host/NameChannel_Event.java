/*
 * Abstract base for named-channel events, itself extended by UDChannel_Event. It holds no state
 * and forwards the five common fields unchanged to HostChannel_Event.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class NameChannel_Event 
    extends HostChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public NameChannel_Event(
            EntityIdent evtSrc, 
            ThreadIdent thread,
            long timestamp, 
            long failCode, 
            String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }

}
