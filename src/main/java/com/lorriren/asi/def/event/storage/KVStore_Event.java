package com.lorriren.asi.def.event.storage;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.graph.node.resource.storage.KVStoreNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

/**
 * Base for events on a key-value store. Keeps the identity of the store the event touches.
 */
public abstract class KVStore_Event extends Storage_Event {

    public final KVStoreIdent kvstoreIdent;

    public KVStore_Event(KVStoreIdent kvstore, EntityIdent evtSrc, ThreadIdent thread,
                          long timestamp, long failCode, String suppData) {

        super(evtSrc, thread, timestamp, failCode, suppData);
        this.kvstoreIdent = kvstore;
    }

    @Override
    public ErrorStatus checkError(final HostState hostState, final EntityIdent evtSrc) {
        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;

        // Only Windows hosts track per-store state here. Linux adds nothing.
        switch (hostState.getOSType()) {
            case LINUX: {
                break;
            }

            case WINDOWS: {
                // State is looked up by store identity, so each store gets one ObjectState per
                // host no matter how many events touch it.
                ObjectState objState = hostState.getObjectState(kvstoreIdent);

                //If the Object wasn't found by key, then this is the VERY FIRST time this store is ever seen
                if(objState == null) {

                    //No prior Object - this resource was never seen before.
                    KVStoreNode kvsNode = new KVStoreNode(kvstoreIdent, HostOSType.WINDOWS);
                    objState = new ObjectState(kvstoreIdent, kvsNode);
                    // Registering here lets later events on the same store find this state instead
                    // of building a second node.
                    hostState.registerState(kvstoreIdent, objState);    //Record the new KeyValue Store (we saw for the first time)
                }
                break;
            }

            // Any OS type other than Linux or Windows goes to Misc.FAIL.
            default:
                Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
                break;
        }

        // errorStatus is never reassigned, so this method always returns NO_ERROR.
        return errorStatus;
    }
}
