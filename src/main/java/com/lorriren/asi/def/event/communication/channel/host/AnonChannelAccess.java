/*
 * Records a process or entity accessing an anonymous channel. The constructor hands the common
 * event fields to the channel event hierarchy. It then queues a single CtrlAccess update carrying
 * the channel, the access right, the amount and the duration.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class AnonChannelAccess extends AnonChannel_Event {

    public AnonChannelAccess(
            EntityIdent src, 
            ThreadIdent thread,
            AnonChanIdent ach, 
            AccessRight   right, 
            long amount, 
            int duration, 
            String suppData, 
            long failCode,
            long timestamp) {

        // The superclass takes timestamp before failCode and suppData, the reverse of this
        // constructor's parameter order, so the arguments are reordered here.
        super(src, thread, timestamp, failCode, suppData);

        // CtrlAccess receives this event as its first argument.
        CtrlAccess ctrlAcc = new CtrlAccess(this, ach, right, amount, duration);
        this.addUpdateEvent(ctrlAcc);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
