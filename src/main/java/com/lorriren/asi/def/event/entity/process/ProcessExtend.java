/*
 * Records a process loading or unloading an image, such as an exec of a file. The constructor
 * queues a ProcessTranscend update that carries the image reference, alias and signature. When the
 * image is a file, it also queues a FileOpen with execute rights to run before that update.
 * generateGraph reads the transcend's PrevNode, so the update must have been applied first. When
 * RTHTTPClient.isRealTimeReportToBP is false, it adds an edge from the file node to that process
 * node.
 */
package com.lorriren.asi.def.event.entity.process;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.ProcessTranscend;
import com.lorriren.asi.def.event.storage.FileOpen;
import com.lorriren.asi.def.graph.edge.event.resource.storage.file.FileExecEventEdge;
import com.lorriren.asi.def.graph.edge.relation.version.process.ProcessExecVersionEdge;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DataSignature;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

/**
 * An event implying an augmentation or change unto a process.
 * "Process" in this scope pertains to traditional multi-user, multi-tasking 
 * operating systems.
 */

// This is exec (new text) (after fork...)
public class ProcessExtend extends Process_Event {
    
    /**
     * Kept so that generateGraph can read the process node the transcend recorded.
     */
    final ProcessTranscend objTrsnd;
    final StorageIdent dataIdent;
    final AddressAlias dataAlias;
    /**
     * True marks an unload rather than a load; the value goes to both the transcend and the exec
     * edge.
     */
    final boolean unload;

    public ProcessExtend(EntityIdent src, ThreadIdent thread, ProcessIdent target,
            StorageIdent dataRef, AddressAlias addrRef, DataSignature dataSig,
            boolean isUnload,
            String suppData, long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
        this.dataIdent = dataRef;
        this.dataAlias = addrRef;
        this.unload = isUnload;
        this.objTrsnd = new ProcessTranscend(this, target, dataRef, addrRef,
                dataSig, isUnload);
        addUpdateEvent(objTrsnd);
        // Images that are not files get no implicit open, and instanceof also rules out a null
        // reference.
        if (dataRef != null && (dataRef instanceof FileIdent)) {
            FileIdent fileIdent = (FileIdent) dataRef;
            AccessRightSet arSet = new AccessRightSet();
            arSet.add(AccessRight.GENERIC_EXEC);
            FileOpen fileOpen = new FileOpen(src, thread, fileIdent,
                    target, addrRef, arSet, suppData, timestamp);
            // Queued as a before event, so the execute-access open of the file precedes the image
            // update.
            addBeforeEvent(fileOpen);
        }
    }
    
    /** {@inheritDoc } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] ");
        sb.append("ProcessExtend");
        
        return sb.toString();
    }

    @Override
    public void generateGraph(HostState hostState) {
        //NO_RT_LABEL: if changed to yes, other real time update paths may break! be warned.
        ProcessIdent srcProc = (ProcessIdent)this.getEventSource();
        ProcessState procState = hostState.getProcessState(srcProc);
        procState.getProcNode();
        ProcessExecVersionEdge extendEdge = null;
        
        if (objTrsnd.PrevNode == null) {
            Misc.ASSERT(false, "Should not reach");
        //This is a fresh process. We are possibly just a regular process (non-file-loading..)
        } else if (!RTHTTPClient.isRealTimeReportToBP) {
            //Generate edge that corresponds to this exec'ing.
            long tid = this.getSrcThreadId();
            // The cast assumes dataIdent names a file node; a null lookup result trips the
            // assertion below.
            FileNode execFile = (FileNode)hostState.getObjectNode(dataIdent);
            Misc.ASSERT(execFile != null);
            // The edge records whether the image was loaded or unloaded, its alias, the event
            // time, the host sequence number and the source thread.
            FileExecEventEdge execloadEdge = new FileExecEventEdge(execFile, 
                objTrsnd.PrevNode, this.unload, this.dataAlias, 
                timeStamp.getTimeStamp(), hostState.getSeq(), tid);
            hostState.addEdge(execloadEdge);
        } 
    } 
}
