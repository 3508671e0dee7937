/*
 * Models an access to a file under a given right. The constructor keeps the right in AR and queues
 * one access update with the amount and duration. During graphing it adds a file-access edge to
 * the host state. The edge runs from the source's process node back to that same node and is
 * stamped with the event time, the host sequence and the source thread id.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.storage.file.FileAccessEventEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileAccess extends File_Event {
    /**
     * The right passed to the constructor; the same value also goes into the queued CtrlAccess.
     */
    public final AccessRight AR;

    public FileAccess(EntityIdent src, ThreadIdent thread, FileIdent file, AccessRight right,
                       long amount, int duration, String suppData, long failCode, long timestamp) {
        super(file, src, thread, timestamp, failCode, suppData);
        this.AR = right;
        CtrlAccess ctrlAcc = new CtrlAccess(this, file, right, amount, duration);
        addUpdateEvent(ctrlAcc);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(evtSrc.getIdNumber()).append("] ");
        sb.append("FileAccess");
        return sb.toString();
    }
    
    @Override
    public void generateGraph(HostState hostState) {
        // The cast requires the source to resolve to a ProcessNode in this host state; any other
        // node type raises ClassCastException.
        ProcessNode pNode = (ProcessNode)evtSrc.getNode(hostState);
        long timestamp = timeStamp.getTimeStamp();
        long tid = this.getSrcThreadId();
        _BaseEdge faEdge = new FileAccessEventEdge(pNode, pNode, timestamp, hostState.getSeq(), tid);
        // The base two-argument generateGraph receives the edge before the edge is added to the
        // host state.
        generateGraph(hostState, faEdge);
        hostState.addEdge(faEdge);
    }
}
