/*
 * Models duplicating a process descriptor so that a new descriptor number points to the same
 * object. The constructor derives the new descriptor from the old one, and checkError confirms the
 * old descriptor exists and refers to an object. updateState then queues an ObjectOpen binding the
 * new descriptor to that object, taking the old descriptor's rights when none were given.
 * generateGraph reads those rights, so updateState must run first whenever the constructor
 * received null rights.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.generic.ObjectOpen;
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
 * This class is used to clone a descriptor of a process into a new
 * descriptor number that refers to the same object.
 */
public class DescriptorClone extends Descriptor_Event {

    private final RegularDescriptor oldDesc;
    private final RegularDescriptor newDesc;
    /**
     * Not final, because updateState replaces a null value with the old descriptor's rights before
     * generateGraph reads it.
     */
    private AccessRightSet arSet;

    public RegularDescriptor getOldDescriptor() {
        return oldDesc;
    }

    public RegularDescriptor getNewDescriptor() {
        return newDesc;
    }

    public DescriptorClone(EntityIdent src, ThreadIdent thread, DescriptorAlias alias,
            long desc, AccessRightSet arSet, String suppData, long failCode, long timestamp) {

        super(src, thread, timestamp, failCode, suppData);

        // The cast requires a RegularDescriptor; any other alias type throws ClassCastException
        // here.
        oldDesc = (RegularDescriptor) alias;
        // Derived from the old descriptor with the caller's number desc; both descriptors stay
        // fixed for the life of the event.
        newDesc = oldDesc.clone(desc);

        this.arSet = arSet;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Produces for example "[42] DescriptorClone {oldDesc=3, newDesc=5}", where 42 is the
        // source's id number.
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("]");

        sb.append(" DescriptorClone");
        sb.append(" {");

        sb.append("oldDesc=");
        sb.append(oldDesc.getDescNum());

        sb.append(", ");

        sb.append("newDesc=");
        sb.append(newDesc.getDescNum());

        sb.append("}");

        return sb.toString();
    }

    @Override
    public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {

        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;

        if (evtSrc instanceof ProcessIdent) {
            ProcessIdent src = (ProcessIdent) evtSrc;

            ProcessState procState = hostState.getProcessState(src);
            DescriptorState descState = procState.getDescriptorState(oldDesc);
            // A missing old descriptor, or one that refers to no object, leaves nothing to clone
            // and is reported as ERROR_NOT_FIXED.
            if (descState == null || descState.getReferencedObject() == null) {
                errorStatus = ErrorStatus.ERROR_NOT_FIXED;
            }
        }

        return errorStatus;
    }

    @Override
    public void updateState(HostState hostState) {

        // A non-process source has no descriptor states, so nothing is queued and the inherited
        // update is skipped too.
        if ( !(evtSrc instanceof ProcessIdent)) {
            return;
        }
        
        ProcessIdent procIdent = (ProcessIdent) evtSrc;

        ProcessState procState = hostState.getProcessState(procIdent);
        // This assumes the old descriptor is present; checkError is the step that reports its
        // absence.
        DescriptorState descState = procState.getDescriptorState(oldDesc);

        // Without explicit rights the clone inherits those of the old descriptor
        if (arSet == null) {
            arSet = descState.getAccessRightSet();
        }

        ObjectIdent target = descState.getReferencedObject();

        // The open carries the process as source plus this event's thread, supplementary data,
        // fail code and timestamp.
        ObjectOpen objOpen = new ObjectOpen(procIdent, thread, target,
                newDesc, null, arSet, suppData, failCode, timeStamp.getTimeStamp());

        // Queued before super.updateState, so it is already registered when the inherited update
        // runs.
        addAfterEvent(objOpen);
        super.updateState(hostState);

    }

    @Override
    public void generateGraph(HostState hostState) {

        if ( !(evtSrc instanceof ProcessIdent)) {
            return;
        }
        
        ProcessIdent procIdent = (ProcessIdent) evtSrc;

        ProcessState procState = hostState.getProcessState(procIdent);
        DescriptorState descState = procState.getDescriptorState(oldDesc);

        ProcessNode pNode = procState.getProcNode();
        ObjectIdent referredObj = descState.getReferencedObject();
        _ObjectNode objNode = referredObj.getNode(hostState);

        // Read rights produce an edge from the object node to the process node. A null edge
        // returns at once, so no write edge is added either.
        if (arSet.isRead()) {
            _BaseEdge edgeIn = referredObj.genDescriptorCloneEdge(objNode, pNode, this, hostState.getSeq());
            if (edgeIn == null) {
                return;
            }
            hostState.addEdge(edgeIn);
        }
        // Write rights produce the opposite edge, from process to object. With both rights, two
        // edges are added, each stamped with the current host sequence.
        if (arSet.isWrite()) {
            _BaseEdge edgeOut = referredObj.genDescriptorCloneEdge(pNode, objNode, this, hostState.getSeq());
            if (edgeOut == null) {
                return;
            }
            hostState.addEdge(edgeOut);
        }
    }
}
