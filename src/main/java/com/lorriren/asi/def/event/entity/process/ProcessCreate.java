/*
 * Records a process creation. The constructor queues an object-create update for the child and,
 * only when an ACL is given, an ACL-add update. checkError compares whatever host state holds
 * under the child's pid with the child, and queues an inferred end for a different occupant.
 * generateGraph links the creator's process or thread node to the child's node, copies executables
 * from the cloned parent when one is named, and adds the inheritance edges host state derives for
 * the event.
 */
package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.graph.edge.event.entity.process.ProcessCreateEventEdge;
import com.lorriren.asi.def.graph.edge.inheritance.InheritanceEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

import java.util.List;

/** An event implying an existential change unto itself.
 * 
 */
public class ProcessCreate extends Process_Event {    
    
    /**
     * Parent whose executables the child takes over in generateGraph; when null, nothing is
     * inherited.
     */
    private final ProcessIdent cloneOf;
    private final ProcessIdent child;
    
    /**
     * Compares pid only, so a different process that was given the same pid also matches.
     */
    public boolean isChildPid(long pid) {
        return child.getPid() == pid;
    }
    
    public ProcessIdent getChildProcIdent() { return child; }

    /**
     * ? May want to connect both source and target ends of this event to it
     * since it involves two processes cloning each other
     */
    public ProcessCreate(EntityIdent src, ThreadIdent thread, ProcessIdent target,
            ProcessIdent cloneOf, AccessControlList acl, String suppData,
            long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
        this.cloneOf = cloneOf;
        this.child = target;
        ObjectCreate objCrt = new ObjectCreate(this, target);
        addUpdateEvent(objCrt);

        // Without an ACL, only the object-create update is queued.
        if(acl != null) {
            CtrlAccessControl ctrlAcl = 
                new CtrlAccessControl(this, target, acl, ACLOperation.ACL_ADD);
            addUpdateEvent(ctrlAcl);
        }
    }
    
    /** {@inheritDoc } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] ");
        sb.append("ProcessCreate {child=");
        sb.append(child.getPid());
        sb.append("}");
        
        return sb.toString();
    }

    /** {@inheritDoc } */
    @Override
    protected ErrorStatus
    checkError(HostState hostState, EntityIdent evtSrc) {
        ErrorStatus error = ErrorStatus.NO_ERROR;
        // Looks up whichever process host state currently records under the child's pid.
        ProcessIdent recProc = hostState.getProcByPid(child.getPid());
        if(recProc != null) {
            // The child is already recorded, so nothing is added and the status is still reported
            // as fixed.
            if(recProc.equals(this.child)) {
                error = ErrorStatus.ERROR_FIXED;
            } else {
                //Reconstruct/infer proc_end
                ProcessEnd inferredEnd = new ProcessEnd(recProc, thread, recProc,
                    "inferred", failCode, -99, timeStamp.getTimeStamp());
                // A different process still holds the pid, so an end for it is queued before this
                // event. That old process is both source and target of the end.
                addBeforeEvent(inferredEnd);
                
                error = ErrorStatus.ERROR_FIXED;
            }
        }
        return error;
    }

    @Override
    public void generateGraph(HostState hostState) {
        _ObjectNode srcNode = hostState.getProcOrThreadNode(getEventSource());
        ProcessNode tgtNode = hostState.getProcNode(child);
        if (cloneOf != null) {
            ///here we inherit from parent so parent's edge can be automatically added later, to
            // children and not, the reverse... 
            ProcessNode cloneNode = hostState.getProcNode(cloneOf);
            tgtNode.inheritExes(cloneNode);
            //an already persisted node has to be written again after inheriting
            if (tgtNode.isPersisted()) {
                hostState.addDirtyNode(tgtNode);
            }
        }
        //create edge
        long tid = this.getSrcThreadId();
        ProcessCreateEventEdge pcEdge = new ProcessCreateEventEdge(srcNode, tgtNode,
                timeStamp.getTimeStamp(), hostState.getSeq(), tid);
        // The edge runs from the creator to the child and carries the event time, the host
        // sequence number and the source thread id.
        hostState.addEdge(pcEdge);
        
        //Process the inheritance policy edges for this process.
        List<InheritanceEdge>edgeList = hostState.processModelEdge(this, timeStamp, tid);
        // Each policy edge that processModelEdge returns for this event is added to the graph
        // after the creation edge.
        for(InheritanceEdge edge: edgeList) {
            hostState.addEdge(edge);
        }
    }
}
