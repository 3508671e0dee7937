/*
 * Models a source opening an object through a descriptor: the constructor queues a
 * descriptor-alias update and, when rights are given, an access-right assignment. checkError drops
 * a reused descriptor first, handles implicit descriptors on Windows, and flags a target that has
 * no object state. generateGraph reads the descriptor's rights and referenced object back from
 * host state and adds read edges, write edges, or both.
 */
package com.lorriren.asi.def.event.generic;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.CtrlAccessRight;
import com.lorriren.asi.def.event.CtrlAlias;
import com.lorriren.asi.def.event.CtrlDescriptorAlias;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.event.alias.DescriptorDelete;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AROperation;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ImplicitDescriptor;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

public class ObjectOpen
	extends Generic_Event
{
	public final ObjectIdent target;
	private final DescriptorAlias desc;

    /**
     * Constructor of ObjectOpen event.
     */
	public ObjectOpen(EntityIdent evtSrc,
					ThreadIdent thread, ObjectIdent target,
						DescriptorAlias objAlias, AddressAlias addrAlias,
							AccessRightSet arSet, String suppData,
								long failCode, long timestamp)
	{
		super(evtSrc, thread, timestamp, failCode, suppData);

        desc = objAlias;
        this.target = target;

        // create descriptor alias
        CtrlAlias ctrlAlias = new CtrlDescriptorAlias(this, target, objAlias, addrAlias);
        addUpdateEvent(ctrlAlias);
        // generate access right assignment to descriptor
        if (arSet != null) {
            CtrlAccessRight ctrlAR = new CtrlAccessRight(this, objAlias, target, arSet, AROperation.ACCESS_RIGHT_ASSIGN);
            addUpdateEvent(ctrlAR);
        }
	}

	public long getDescNumber()
	{
		// Only regular descriptors carry a number; any other kind, including implicit descriptors,
		// yields -1, and toString prints that value.
		if (desc instanceof RegularDescriptor)
			return ((RegularDescriptor) desc).getDescNum();

		return -1;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(evtSrc.getIdNumber());
		sb.append("] ");
		sb.append("ObjectOpen {target=");
		sb.append(target.toString());
		sb.append(", desc=");
		sb.append(getDescNumber());
		sb.append("}");
		return sb.toString();
	}
	
	@Override
	protected ErrorStatus checkError(HostState state, EntityIdent evtSrc)
	{
		// While real-time reporting is on, every open is returned as ERROR_NOT_FIXED at once and
		// all the other checks are skipped.
		if (RTHTTPClient.isRealTimeReportToBP) {
			return ErrorStatus.ERROR_NOT_FIXED;
		}
		
		ErrorStatus error = ErrorStatus.NO_ERROR;
		// Only process sources are checked; a thread or any other source returns NO_ERROR.
		if (!(evtSrc instanceof ProcessIdent))
			return error;

		ProcessIdent srcProc = (ProcessIdent) evtSrc;
		ProcessState procState = state.getProcessState(srcProc);
		// A descriptor that is still in use is being reused, so a DescriptorDelete is queued
		// before this event to drop the old binding first, and the result becomes ERROR_FIXED.
		if (procState.isUsed(desc)) {
            DescriptorState descState = procState.getDescriptorState(desc);
			descState.getReferencedObject();

			DescriptorDelete descDel = new DescriptorDelete(evtSrc, thread, desc,
					"recycled descriptor",
					0L,
					timeStamp.getTimeStamp());
			addBeforeEvent(descDel);

			error = ErrorStatus.ERROR_FIXED;
		}

		// On Windows, an ObjectDestroy of an implicit descriptor is queued as a remove event;
		// Linux needs nothing extra, and any other OS type fails.
		switch(state.getOSType()){
			case LINUX:
				break;
			case WINDOWS:
		        if (desc instanceof ImplicitDescriptor){
	                addRemoveEvent( new ObjectDestroy(this, desc) );
				}
				break;
			default:
				Misc.FAIL("Unsupported OS Type '%s'", state.getOSType());
				break;
		}
		
		ObjectState objState = state.getObjectState(target);
		// A target with no object state overrides any earlier result, including a fixed reuse,
		// with ERROR_NOT_FIXED.
		if (objState == null)
			error = ErrorStatus.ERROR_NOT_FIXED;
		
		return error;
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		// The source is cast to a process node, and the descriptor state is then looked up by that
		// process and desc.
		ProcessNode pNode = (ProcessNode) evtSrc.getNode(state);
		DescriptorState descState = state.getDescriptorState(pNode.getObject(), desc);

		AccessRightSet arSet = descState.getAccessRightSet();
        ObjectIdent referredObj = descState.getReferencedObject();
        _ObjectNode objNode = referredObj.getNode(state);
		long tid = getSrcThreadId();

		// Read access draws an edge from the object to the process, and write access draws one
		// from the process to the object; read-write gives both, and any null edge from
		// genObjectOpenEdge is skipped.
		if (arSet.isRead()) {
            _BaseEdge edgeIn = referredObj.genObjectOpenEdge(objNode, pNode, timeStamp.getTimeStamp(), state.getSeq(), tid);
			if (edgeIn != null) {
				generateGraph(state, edgeIn);
				state.addEdge(edgeIn);
			}
		}
			
		if (arSet.isWrite()) {
			_BaseEdge edgeOut = referredObj.genObjectOpenEdge(pNode, objNode, timeStamp.getTimeStamp(), state.getSeq(), tid);
			if (edgeOut != null) {
				generateGraph(state, edgeOut);
				state.addEdge(edgeOut);
			}
		}
	}
}
