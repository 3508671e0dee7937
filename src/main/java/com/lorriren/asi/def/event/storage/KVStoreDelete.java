/*
 * Models the deletion of a key-value store. The constructor sets up the store event and queues one
 * ObjectDestroy for the store through the remove list rather than the update list.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class KVStoreDelete extends KVStore_Event {

    public KVStoreDelete(EntityIdent src, ThreadIdent thread, KVStoreIdent kvStore, String suppData, long failCode, long timestamp) {
        super(kvStore, src, thread, timestamp, failCode, suppData);
        ObjectDestroy objDes = new ObjectDestroy(this, kvStore);
        addRemoveEvent(objDes);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
