/*
 * Models a key-value store being opened through a descriptor. The constructor builds a full
 * ObjectOpen from the same arguments and queues it as an after-event, so the opening is handled as
 * its own event following this one.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class KVStoreOpen extends KVStore_Event {

    public KVStoreOpen(EntityIdent src, ThreadIdent thread, KVStoreIdent kvStore, DescriptorAlias desc,
                       AccessRightSet arSet, String suppData, long failCode, long timestamp) {
        super(kvStore, src, thread, timestamp, failCode, suppData);
        // No address alias is supplied, and a null desc is forwarded as is, with no implicit
        // descriptor built in its place.
        ObjectOpen objOpen = new ObjectOpen(src, thread, kvStore,
                                           desc, null, arSet, suppData, failCode, timestamp);
        addAfterEvent(objOpen);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
