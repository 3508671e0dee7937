/*
 * Models a change to a file's access-control list. The constructor queues one CtrlAccessControl
 * that carries the list and the operation to apply, and graph generation adds nothing for this
 * event.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileAccessControl extends File_Event {

    public FileAccessControl(EntityIdent src, ThreadIdent thread, FileIdent file, AccessControlList acl,
                              ACLOperation op, String suppData, long failCode, long timestamp) {
        
        super(file, src, thread, timestamp, failCode, suppData);
        // The operation comes from the caller, whereas FileCreate always applies ACL_ASSIGN.
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, file, acl, op);
        addUpdateEvent(ctrlACL);
    }

    @Override
    public void generateGraph(HostState hostState) {
    }

}
