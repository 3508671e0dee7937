/*
 * Models the creation of a file together with its first attributes. The constructor builds four
 * updates that all target the same file and queues them in one call: the creation, the ownership,
 * the access-control list and the path alias.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.CtrlAddressableAlias;
import com.lorriren.asi.def.event.CtrlOwnership;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.FilePathName;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileCreate extends File_Event {

    public FileCreate(EntityIdent src, ThreadIdent thread, FileIdent file, AccountIdent owner, AccountIdent group, 
                      AccessControlList acl, String pathName, 
                      String suppData, long failCode, long timestamp) {
        
        super(file, src, thread, timestamp, failCode, suppData);

        ObjectCreate objCrt = new ObjectCreate(this, file);
        CtrlOwnership ctrlOwn = new CtrlOwnership(this, file, owner, group);
        // The first list is applied with ACL_ASSIGN; KVStoreCreate uses ACL_ADD for the same step.
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, file, acl, ACLOperation.ACL_ASSIGN);
        // The raw path string is wrapped in a FilePathName bound to this file; the last alias
        // argument is passed as null.
        CtrlAddressableAlias ctrlAlias = new CtrlAddressableAlias(this, file, 
                                                                  new FilePathName(file, pathName), null);
        
        // ObjectCreate is passed first, ahead of the three updates that describe the file.
        addUpdateEvents(objCrt, ctrlOwn, ctrlACL, ctrlAlias);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
