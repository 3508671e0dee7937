/*
 * Records the creation of an anonymous channel by keeping its identity and queuing one
 * ObjectCreate update for it. The superclass receives the common fields with the timestamp ahead
 * of the fail code.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class AnonChannelCreate extends AnonChannel_Event {
    /**
     * Identity of the created channel, also handed to the ObjectCreate below.
     */
    private final AnonChanIdent ach;
    
    public AnonChannelCreate(EntityIdent src, ThreadIdent thread,
            AnonChanIdent ach, String suppData, long failCode,
            long timestamp){
        super(src, thread, timestamp, failCode, suppData);
        
        this.ach = ach;
        // Built with this event and the channel, and queued as an update rather than as a before
        // or after event.
        ObjectCreate objCrt = new ObjectCreate(this, ach);
        this.addUpdateEvent(objCrt);
    }

    @Override
    public void generateGraph(HostState hostState) {
    }
    
}
