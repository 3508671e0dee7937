/*
 * Models the creation of a key-value store. The constructor queues two updates in one call: an
 * ObjectCreate for the store, followed by a CtrlAccessControl that applies the given list.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class KVStoreCreate extends KVStore_Event {

    public KVStoreCreate(EntityIdent src, ThreadIdent thread, KVStoreIdent kvStore, 
                         AccessControlList acl, String suppData, long failCode, long timestamp) {
        super(kvStore, src, thread, timestamp, failCode, suppData);
        ObjectCreate objCrt = new ObjectCreate(this, kvStore);
        // The list is applied with ACL_ADD, unlike the ACL_ASSIGN in FileCreate, and no ownership
        // or alias update is queued for a store.
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, kvStore, acl, ACLOperation.ACL_ADD);
        addUpdateEvents(objCrt, ctrlACL);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
