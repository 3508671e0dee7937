/*
 * Records an access to a named channel. The constructor passes the common fields up through
 * NameChannel_Event and queues one CtrlAccess update holding the channel, right, amount and
 * duration. It does the same for named channels as AnonChannelAccess does for anonymous ones.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChannelAccess extends NameChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public NameChannelAccess(
            EntityIdent src, 
            ThreadIdent thread,
            NameChanIdent nch, 
            AccessRight   right, 
            long amount, 
            int duration, 
            String suppData, 
            long failCode,
            long timestamp) {

        // Parameter order differs from the superclass: timestamp is passed before failCode and
        // suppData.
        super(src, thread, timestamp, failCode, suppData);

        // The CtrlAccess is built with this event and queued as an update, the same pattern the
        // delete and create events follow with their own update kinds.
        CtrlAccess ctrlAcc = new CtrlAccess(this, nch, right, amount, duration);
        this.addUpdateEvent(ctrlAcc);
    }
//=========================     ABSTRACT METHODS     =========================
    /**
     * Generate the Graph for this Event
     */
    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
