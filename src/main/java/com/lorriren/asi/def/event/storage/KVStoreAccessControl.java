/*
 * Models a change to the access-control list of a key-value store. The constructor queues one
 * CtrlAccessControl update that holds the list together with the caller's operation, so the same
 * event type covers any ACLOperation.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class KVStoreAccessControl extends KVStore_Event {

    public KVStoreAccessControl(EntityIdent src, ThreadIdent thread, KVStoreIdent kvStore, AccessControlList acl,
                              ACLOperation op, String suppData, long failCode, long timestamp) {
        super(kvStore, src, thread, timestamp, failCode, suppData);
        // The caller chooses the operation here, unlike KVStoreCreate, which always uses ACL_ADD.
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, kvStore, acl, op);
        addUpdateEvent(ctrlACL);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
