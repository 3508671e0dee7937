/*
 * Records a thread opening an anonymous channel through a descriptor with a set of access rights.
 * Apart from the common fields passed to the superclass, the constructor delegates everything to a
 * generic ObjectOpen built from the same arguments. It queues that ObjectOpen as an after event.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class AnonChannelOpen extends AnonChannel_Event {
//-----------------------   CONSTRUCTORS         ------------------------------
    public AnonChannelOpen(EntityIdent src,
            ThreadIdent thread,
            AnonChanIdent obj, 
            DescriptorAlias descriptor, 
            AccessRightSet rSet, 
            String suppData, 
            long failCode,
            long timestamp) {
        super(src, thread, timestamp, failCode, suppData);

        // ObjectOpen gets the raw source, thread and timestamp rather than this event. The null
        // fills the slot that NameChannelOpen fills with a NameChannelPathName alias.
        ObjectOpen objOpen = new ObjectOpen(src, thread, obj, descriptor, null, rSet, suppData, failCode, timestamp);
        this.addAfterEvent(objOpen); 
    }

//-----------------------   ABSTRACT METHODS     ------------------------------
    /**
     * Generate the Graph for this Event
     */
    @Override
    public void generateGraph(HostState hostState) {
        // This is done in ObjectOpen After Event
    }
    

}
