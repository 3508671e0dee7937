/*
 * Abstract base for host-side channel events, extended here by both AnonChannel_Event and
 * NameChannel_Event. It adds no state and forwards the five common fields, timestamp before fail
 * code, to Channel_Event.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.communication.channel.Channel_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class HostChannel_Event 
    extends Channel_Event {
//-----------------------   CONSTRUCTORS         ------------------------------
    public HostChannel_Event(EntityIdent evtSrc, 
            ThreadIdent thread,
            long timestamp, 
            long failCode, 
            String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }

}
