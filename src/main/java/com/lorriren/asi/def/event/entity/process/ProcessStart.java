package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.event.ProcessTranscend;
import com.lorriren.asi.def.event.storage.FileOpen;
import com.lorriren.asi.def.graph.edge.event.resource.storage.file.FileExecEventEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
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
import com.lorriren.asi.event.state.HostState;

/**
 * An event implying an augmentation or change unto a process.
 * "Process" in this scope pertains to traditional multi-user, multi-tasking 
 * operating systems.
 */
		
// This is exec (new text) (after fork...)
public class ProcessStart extends Process_Event {
    
    final StorageIdent dataIdent;
    final AddressAlias dataAlias;
    
    public ProcessStart(EntityIdent src, ThreadIdent thread, ProcessIdent target, 
            StorageIdent dataRef, AddressAlias addrRef, DataSignature dataSig, 
            MetaOwnership owners, MetaStrings cmdLine,
            String suppData, long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
        this.dataIdent = dataRef;
        this.dataAlias = addrRef;
        // Unlike ProcessExtend, owners and the command line go to the transcend, and there is no
        // unload flag.
        ProcessTranscend objTrsnd = new ProcessTranscend(this, target, dataRef, addrRef,
                dataSig, owners, cmdLine);
        addUpdateEvent(objTrsnd);
        // Only file images get a preceding FileOpen with GENERIC_EXEC rights, and other images get
        // no open event.
        if (dataRef != null && (dataRef instanceof FileIdent)) {
            FileIdent fileIdent = (FileIdent) dataRef;
            AccessRightSet arSet = new AccessRightSet();
            arSet.add(AccessRight.GENERIC_EXEC);
            FileOpen fileOpen = new FileOpen(src, thread, fileIdent,
                    target, addrRef, arSet, suppData, timestamp);
            addBeforeEvent(fileOpen);
        }
    }

    @Override
    public void generateGraph(HostState hostState) {
        ProcessIdent srcProc = (ProcessIdent) this.getEventSource();
        ProcessNode currNode = hostState.getProcNode(srcProc);
        ProcessNode prevNode = currNode;

        
        // With no node recorded for the source process, no edge is added.
        if (prevNode != null) {
            //Generate edge that corresponds to this exec'ing.
            long tid = this.getSrcThreadId();
            // The dataIdent may be NULL, if the data refers to a process.
            if (dataIdent != null) {
                // The cast assumes a non-null dataIdent names a file node, and the unload flag is
                // always false because a start only loads.
                FileNode execFile = (FileNode) hostState.getObjectNode(dataIdent);
                FileExecEventEdge execloadEdge = new FileExecEventEdge(execFile,
                        prevNode, false, dataAlias, timeStamp.getTimeStamp(),
                        hostState.getSeq(), tid);
                hostState.addEdge(execloadEdge);
            }
        }
    }
}
