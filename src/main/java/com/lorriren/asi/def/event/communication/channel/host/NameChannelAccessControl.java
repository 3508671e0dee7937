/*
 * Records a change to a named channel's access control list. The constructor passes the common
 * fields up the hierarchy, then queues one CtrlAccessControl update. That update carries the
 * channel, the list and the operation exactly as the caller supplied them.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChannelAccessControl extends NameChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public NameChannelAccessControl(EntityIdent src, 
            ThreadIdent thread,
            NameChanIdent obj,
            AccessControlList list, 
            ACLOperation op, 
            String suppData, 
            long failCode, 
            long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        
        // The ACL operation is passed through unchanged, whereas NameChannelCreate always fixes it
        // to ACL_ASSIGN.
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, obj, list, op);
        this.addUpdateEvent(ctrlACL);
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
