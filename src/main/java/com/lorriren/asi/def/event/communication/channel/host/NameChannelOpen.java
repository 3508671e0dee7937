/*
 * Records a thread opening a named channel through a descriptor, under a path-name alias and a set
 * of access rights. The constructor sends the common fields to the superclass and builds a generic
 * ObjectOpen from all of its arguments. It queues that ObjectOpen as an after event.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.NameChannelPathName;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChannelOpen extends NameChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public NameChannelOpen( EntityIdent src, 
                            ThreadIdent thread,
                            NameChanIdent desObj, 
                            DescriptorAlias descriptor, 
                            NameChannelPathName alias, 
                            AccessRightSet rSet, 
                            String suppData,
                            long failCode,
                            long timestamp) {
        
        super(src, thread, timestamp, failCode, suppData);

        // Unlike AnonChannelOpen, the path-name alias is passed into ObjectOpen in place of null.
        // The ObjectOpen receives the raw source, thread and timestamp rather than this event.
        ObjectOpen objOpen = new ObjectOpen(src, thread, desObj, descriptor, alias, rSet, suppData, failCode, timestamp);
        // Queued as an after event, not as an update.
        this.addAfterEvent(objOpen);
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
