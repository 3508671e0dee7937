/*
 * Records a process exit. The constructor queues an object-destroy removal for the target. For a
 * process source, checkError clears what the process still holds by placing descriptor deletions
 * and thread ends at the front of the events that run before this one. generateGraph adds one edge
 * from the process node to itself that carries the exit code.
 */
package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.graph.edge.event.entity.process.ProcessEndEventEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.List;

/**
 * An event implying an cessation of the process (that targeted it).
 * "Process" in this scope pertains to traditional multi-user, multi-tasking 
 * operating systems.
 */
public class ProcessEnd extends Process_Event {
    /**
     * Exit status written onto the end edge; the inferred ends that ProcessCreate builds pass -99
     * here.
     */
    private final long exitCode;
    public boolean isGeneratedByStateComplement = false;

    public ProcessEnd(EntityIdent src, ThreadIdent thread, ProcessIdent target,
            String suppData, long failCode, long exitCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, null);
        this.exitCode = exitCode;
        ObjectDestroy objDes = new ObjectDestroy(this, target);
        addRemoveEvent(objDes);
    }
    
    /** {@inheritDoc } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] ");
        sb.append("ProcessEnd");
        
        return sb.toString();
    }
    
    /** {@inheritDoc } */
    @Override
    public ErrorStatus
    checkError(HostState hostState, EntityIdent evtSrc) {
        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
        // A source that is not a process gets no cleanup, and the status stays NO_ERROR.
        if (evtSrc instanceof ProcessIdent){
            ProcessIdent src = (ProcessIdent)evtSrc;
            ProcessState procState = hostState.getProcessState(src);
            // There is no tracked state for the source, so nothing can be cleaned up and the error
            // is reported as not fixed.
            if(procState == null) {
                errorStatus = ErrorStatus.ERROR_NOT_FIXED;
            } else {
                if(! procState.hasNoDescriptors()) {
                    List<HighLevelEvent> dels = procState.deleteAllDescriptors(this);
                    addBeforeEventsFront(dels);
                }
                if(procState.getThreads().size() > 0) {
                    List<HighLevelEvent> threadEnds = procState.genThreadEnds(this);
                    this.addBeforeEventsFront(threadEnds);
                }
            }
        }
        return errorStatus;
    }

    @Override
    public void generateGraph(HostState hostState) {
        // The cast assumes the source is a process; the same node serves as both ends of the edge.
        ProcessIdent srcProc = (ProcessIdent) evtSrc;
        ProcessNode srcNode = hostState.getProcNode(srcProc);
        //create ProcessEndEventEdge
        long tid = this.getSrcThreadId();
        ProcessEndEventEdge peEdge = new ProcessEndEventEdge(srcNode, srcNode,
                exitCode, timeStamp.getTimeStamp(), hostState.getSeq(), tid);
        hostState.addEdge(peEdge);
    }
    
}
