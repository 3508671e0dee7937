/*
 * Models closing a process descriptor. The constructor keeps the descriptor and registers its
 * destruction as a remove event. checkError confirms against the host state that the source
 * process and its descriptor exist. generateGraph adds close edges between the process and the
 * referenced object, with directions set by the descriptor's access rights.
 */
package com.lorriren.asi.def.event.alias;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

/**
 * This class is used to delete (close) a descriptor of a process.
 */
public class DescriptorDelete extends Descriptor_Event {

    /**
     * Used by checkError and generateGraph to look up this descriptor's state in the source
     * process.
     */
    private final DescriptorAlias desc;

    public DescriptorDelete(EntityIdent src, ThreadIdent thread,
            DescriptorAlias alias,
            String suppData, long failCode, long timestamp) {

        super(src, thread, timestamp, failCode, suppData);

        desc = alias;

        ObjectDestroy objDes = new ObjectDestroy(this, alias);
        addRemoveEvent(objDes);
    }

    /**
     * Only regular descriptors carry a number; any other alias type returns -1, which toString
     * prints as desc=-1.
     */
    public long getDescNumber() {
        if (desc instanceof RegularDescriptor) {
            return ((RegularDescriptor) desc).getDescNum();
        }
        return -1;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Produces for example "[42] DescriptorDelete {desc=3} (suppData)", with the supplementary
        // data in parentheses.
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] ");
        sb.append("DescriptorDelete");
        sb.append(" {");
        
        sb.append("desc=");
        sb.append(getDescNumber());
        sb.append("} ");

        sb.append("(");
        sb.append(suppData);
        sb.append(")");

        return sb.toString();
    }

    @Override
    public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {

        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;

        if (evtSrc instanceof ProcessIdent) {
            ProcessIdent src = (ProcessIdent) evtSrc;

            ProcessState procState = hostState.getProcessState(src);
            // A missing process state is reported as ERROR_NOT_FIXED before the descriptor lookup
            // is attempted.
            if (procState == null) {
                errorStatus = ErrorStatus.ERROR_NOT_FIXED;
                System.out.println("ProcessState == null");
                return errorStatus;
            }
            DescriptorState descState = procState.getDescriptorState(desc);
            // A descriptor that is absent or refers to no object cannot be closed.
            if (descState == null || descState.getReferencedObject() == null) {
                errorStatus = ErrorStatus.ERROR_NOT_FIXED;
            }
        }

        return errorStatus;
    }

    @Override
    public void generateGraph(HostState hostState) {

        // The cast assumes the source's node is a ProcessNode; the process identity is then taken
        // back from that node.
        ProcessNode procNode = (ProcessNode) evtSrc.getNode(hostState);
        ProcessIdent proc = procNode.getObject();

        ProcessState pState = hostState.getProcessState(proc);
        DescriptorState descState = pState.getDescriptorState(desc);
        Misc.ASSERT(descState != null, "Descriptor not found");

        ObjectIdent referredObj = descState.getReferencedObject();

        Misc.ASSERT(referredObj != null, "Referred Object not found");

        _ObjectNode objNode = referredObj.getNode(hostState);

        // When the object node is missing, the host's internet channels are printed before the
        // assertion, so the failure comes with that dump.
        if (objNode == null) {
            hostState.printAllInetChannels();
        }

        Misc.ASSERT(objNode != null, "Object Node not found");

        // These are the rights held by the descriptor being closed, and they choose which close
        // edges are added.
        AccessRightSet arSet = descState.getAccessRightSet();

        // The source thread id is passed to each close edge, together with the event timestamp and
        // the host sequence.
        long tid = this.getSrcThreadId();

        // Read rights give an object-to-process close edge and write rights a process-to-object
        // one. A null read edge returns before the write check.
        if (arSet.isRead()) {
            _BaseEdge edgeIn = referredObj.genDescriptorCloseEdge(desc, objNode, procNode, timeStamp.getTimeStamp(), hostState.getSeq(), tid);
            if (edgeIn == null) {
                return;
            }
            hostState.addEdge(edgeIn);
        }
        if (arSet.isWrite()) {
            _BaseEdge edgeOut = referredObj.genDescriptorCloseEdge(desc, procNode, objNode, timeStamp.getTimeStamp(), hostState.getSeq(), tid);
            if (edgeOut == null) {
                return;
            }
            hostState.addEdge(edgeOut);
        }
        
    }
}
