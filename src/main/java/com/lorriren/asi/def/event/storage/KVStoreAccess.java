/*
 * Models an access to a key-value store under a given right. The constructor keeps the right in AR
 * and queues one access update with the amount and duration. During graphing it adds a key-value
 * access edge to the host state. The edge runs from the source's process node back to that same
 * node and carries the event time, the host sequence and the source thread id.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.storage.kvstore.KVStoreAccessEventEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class KVStoreAccess extends KVStore_Event {
    /**
     * The right passed to the constructor; the same value also goes into the queued CtrlAccess.
     */
    public final AccessRight AR;

    public KVStoreAccess(EntityIdent src, ThreadIdent thread, KVStoreIdent kvStore, AccessRight right,
                       long amount, int duration, String suppData, long failCode, long timestamp) {
        super(kvStore, src, thread, timestamp, failCode, suppData);
        this.AR = right;
        CtrlAccess ctrlAcc = new CtrlAccess(this, kvStore, right, amount, duration);
        addUpdateEvent(ctrlAcc);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(evtSrc.getIdNumber()).append("] ");
        sb.append("KVStoreAccess");
        return sb.toString();
    }
    
    @Override
    public void generateGraph(HostState hostState) {
        // The cast requires the source to resolve to a ProcessNode in this host state; any other
        // node type raises ClassCastException.
        ProcessNode pNode = (ProcessNode)evtSrc.getNode(hostState);
        long timestamp = timeStamp.getTimeStamp();
        long tid = this.getSrcThreadId();
        _BaseEdge accessEdge = new KVStoreAccessEventEdge(pNode, pNode, timestamp, hostState.getSeq(), tid);
        // The edge goes through the base two-argument generateGraph before it is added to the host
        // state.
        generateGraph(hostState, accessEdge);
        hostState.addEdge(accessEdge);
    }
}
