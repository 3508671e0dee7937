/*
 * Records the deletion of a named channel by queuing an ObjectDestroy for it through the remove
 * list. The common fields travel up NameChannel_Event with the timestamp ahead of the fail code.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChannelDelete extends NameChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public NameChannelDelete(EntityIdent src, 
            ThreadIdent thread,
            NameChanIdent obj, 
            String suppData, 
            long failCode, 
            long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        
        ObjectDestroy objDes = new ObjectDestroy(this, obj);
        // Removal goes through addRemoveEvent, matching AnonChannelDelete, rather than the update
        // list used by create.
        this.addRemoveEvent(objDes);
    }

//=========================     ABSTRACT METHODS     =========================
    /**
     * Generate the Graph for this Event
     */
    @Override
    public void generateGraph(HostState hostState) {
    }
    
}
