/*
 * Records an event in which a process acts on a property of one of its descriptors, and turns it
 * into graph edges between the process and the object that descriptor refers to. The constructor
 * registers a control-metadata update event for the operation. checkError confirms that the host
 * holds state for the process and the descriptor. generateGraph then reads the descriptor's access
 * rights to decide which edges to add. Sources that are not processes pass checkError with
 * NO_ERROR and produce no edges.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.CtrlMetaAccessStrings;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.DescriptorPropertyOps;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

public class DescriptorProperty extends Descriptor_Event {

	/**
	 * The descriptor this event concerns; it is the key for descriptor-state lookups and the value
	 * printed by toString.
	 */
	DescriptorAlias desc;

	public DescriptorProperty(EntityIdent src, ThreadIdent thread,
			DescriptorAlias alias, DescriptorPropertyOps op, String suppData,
			long failCode, long timestamp) {
		super(src, thread, timestamp, failCode, suppData);
		desc = alias;
		// Built and registered when the event is constructed, before any error check runs; the
		// third argument is left null.
		CtrlMetaAccessStrings ctrlMetaStr = new CtrlMetaAccessStrings(this, alias, null, op);
		addUpdateEvent(ctrlMetaStr);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(evtSrc.getIdNumber());
		sb.append("] DescriptorProperty {desc=");
		// Only a RegularDescriptor has a number to print; any other alias kind shows "NA".
		if (desc instanceof RegularDescriptor) {
			sb.append(((RegularDescriptor) desc).getDescNum());
		} else {
			sb.append("NA");
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Only process sources are checked. A process with no state, or a descriptor with no state or
	 * no referenced object gives ERROR_NOT_FIXED, and any other source always gives NO_ERROR.
	 */
	public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
		ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
		if (evtSrc instanceof ProcessIdent) {
			ProcessIdent src = (ProcessIdent) evtSrc;
			ProcessState procState = hostState.getProcessState(src);
			if (procState == null)
				return ErrorStatus.ERROR_NOT_FIXED;
			DescriptorState descState = procState.getDescriptorState(desc);
			if (descState == null || descState.getReferencedObject() == null)
				errorStatus = ErrorStatus.ERROR_NOT_FIXED;
		}
		return errorStatus;
	}

	public void generateGraph(HostState hostState) {
		if (!(evtSrc instanceof ProcessIdent))
			return;
		ProcessNode pNode = (ProcessNode) evtSrc.getNode(hostState);
		// Assumes the descriptor state and its referenced object exist, which is what checkError
		// requires before it returns NO_ERROR for a process source.
		DescriptorState descState = hostState.getDescriptorState(
				(ProcessIdent) evtSrc, desc);
		ObjectIdent referredObj = descState.getReferencedObject();
		_ObjectNode objNode = referredObj.getNode(hostState);
		AccessRightSet arSet = descState.getAccessRightSet();
		long tid = getSrcThreadId();
		// Read access adds an edge from the object to the process, and write access adds one from
		// the process to the object. With both rights, two edges share the same timestamp,
		// sequence and thread id.
		if (arSet.isRead()) {
			_BaseEdge edgeIn = referredObj.genDescriptorPropertyEdge(objNode,
					pNode, timeStamp.getTimeStamp(), hostState.getSeq(),
					tid);
			// A null read edge ends the method, so the write edge is then skipped as well.
			if (edgeIn == null)
				return;
			// The inherited two-argument overload processes the edge before it is stored on the
			// host.
			generateGraph(hostState, edgeIn);
			hostState.addEdge(edgeIn);

		}
		if (arSet.isWrite()) {
			_BaseEdge edgeOut = referredObj.genDescriptorPropertyEdge(pNode,
					objNode, timeStamp.getTimeStamp(), hostState.getSeq(), tid);
			if (edgeOut == null)
				return;
			generateGraph(hostState, edgeOut);
			hostState.addEdge(edgeOut);
		}
	}
}
