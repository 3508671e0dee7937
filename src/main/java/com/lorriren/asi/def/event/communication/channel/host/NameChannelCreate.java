/*
 * Records the creation of a named channel. The constructor passes the common fields up the
 * hierarchy and queues an ObjectCreate for the channel. When an access control list is supplied,
 * it also queues a CtrlAccessControl that assigns that list.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChannelCreate extends NameChannel_Event {
//=========================    CONSTRUCTORS     ==============================
    public NameChannelCreate(EntityIdent src, 
            ThreadIdent thread,
            NameChanIdent obj, 
            AccessControlList list, 
            String suppData, 
            long failCode, 
            long timestamp) {

        super(src, thread, timestamp, failCode, suppData);

        ObjectCreate objCrt = new ObjectCreate(this, obj);
        // The create is queued through addUpdateEvents, the plural form, with a single event.
        this.addUpdateEvents(objCrt);
        // A null list means no ACL event is queued, so the channel gets only the create update.
        if ( list != null ) {
            // The operation is fixed to ACL_ASSIGN, and this update is queued after the create
            // above.
            CtrlAccessControl ctrlACL = new CtrlAccessControl(this, obj, list, ACLOperation.ACL_ASSIGN);
            this.addUpdateEvent(ctrlACL);
        }
    }

//=========================    ABSTRACT METHODS     ===========================
    /**
     * Generate the Graph for this Event
     */
    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
