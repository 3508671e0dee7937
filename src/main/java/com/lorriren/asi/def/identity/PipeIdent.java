/*
 * Identifies a pipe by its context and port number and supplies the pipe-specific versions of the
 * object hooks. Registration stores an ObjectState backed by a new PipeNode in the host state.
 * Opening a descriptor records it in the opening process's state and, if the pipe is registered,
 * adds a reference from that process. Deletion builds an anonymous channel delete event, and open
 * and close edges use pipe-specific edge types.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.communication.channel.host.AnonChannelDelete;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.PipeDescCloseEventEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.host.pipe.PipeEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.PipeNode;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

public class PipeIdent extends AnonChanIdent {

    public PipeIdent(Identifier context, long portID) {
        super(context, portID);
    }

	@Override
	public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
		PipeNode pipeNode = new PipeNode(this);
		ObjectState objState = new ObjectState(this, pipeNode);
		hostState.registerState(this, objState);
	}
	
	@Override
    public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtSrc, DescriptorAlias desc, AddressAlias refer){
		DescriptorState descState = new DescriptorState(this, null, true);
		// The event source must have a process state in hostState; the new descriptor state is
		// recorded there under desc.
		ProcessState pState = hostState.getProcessState(evtSrc);
		ProcessIdent srcProc = pState.getProcIdent();
		pState.addDescriptorState(desc, descState);
		ObjectState objState = hostState.getObjectState(this);
		// Only a pipe already registered in the host state gets the process and descriptor
		// reference.
		if (objState != null)
			objState.addReference(srcProc, desc);
    }
	
	@Override
	public HighLevelEvent generateDeleteEvent(EntityIdent evtSrc, HighLevelEvent cause)
	{
		String suppData = cause.getSupplementalData();
		long failCode = cause.getFailCode();
		long timestamp = cause.getTimestamp();
		// Copies the source thread, supplemental data, fail code and timestamp from the causing
		// event, so the delete event carries the same timing and outcome as its cause.
		AnonChannelDelete anonDel = new AnonChannelDelete(evtSrc, cause.getSrcThread(), this,suppData,failCode,timestamp);
		return anonDel;
		
	}

    public long getPort() {
        return portId;
    }

    @Override
    public String toString() {
        return "Pipe port=" + portId;
    }

	@Override
	public _BaseEdge genObjectOpenEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		PipeEventEdge pEdge = new PipeEventEdge(srcNode, trgNode,timeStamp, seq, tid);
		return pEdge;
	}

	@Override
	public _BaseEdge genDescriptorCloseEdge(DescriptorAlias desc, _ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		PipeDescCloseEventEdge pipeCloseEdge = new PipeDescCloseEventEdge(srcNode, trgNode, timeStamp, seq, tid);
		// The close edge records which descriptor was closed.
		pipeCloseEdge.setDescriptor(desc);
		return pipeCloseEdge;
	}

	/**
	 * Pipes produce no clone or property edge, so callers receive null from both.
	 */
	@Override
	public _BaseEdge genDescriptorCloneEdge(_ObjectNode srcNode,_ObjectNode trgNode, HighLevelEvent event, long seq) {
		return null;
	}

	@Override
	public _BaseEdge genDescriptorPropertyEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		return null;
	}

	@Override
	public _ObjectNode buildNode(PropertyMap property) {
		// The node is built from this identifier alone.
		PipeNode pipeNode = new PipeNode(this);
		return pipeNode;
	}

}
