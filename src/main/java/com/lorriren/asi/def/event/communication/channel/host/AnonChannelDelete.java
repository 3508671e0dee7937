/*
 * Records the deletion of an anonymous channel by queuing an ObjectDestroy for it. Common fields
 * go up the hierarchy with the timestamp before the fail code.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class AnonChannelDelete extends AnonChannel_Event {

    public AnonChannelDelete(EntityIdent src, ThreadIdent thread, AnonChanIdent ach, String suppData,
            long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);

        ObjectDestroy objDes = new ObjectDestroy(this, ach);
        // The destroy goes through addRemoveEvent, not through the update list that the create and
        // access events use.
        this.addRemoveEvent(objDes);
    }

    @Override
    public void generateGraph(HostState hostState) {
        
    }

}
