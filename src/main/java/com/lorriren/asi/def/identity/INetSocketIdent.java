/*
 * Tracks an internet socket whose graph node is the node of the internet channel it is tied to.
 * updateStatus links the socket to that channel, and getNode and removeObject both read the stored
 * link, so they depend on it having been set. registerObject still records a socket node of its
 * own, and ctrlDescriptorAlias attaches a process descriptor to that object state. On removal the
 * socket is dropped from its channel in the host state, and a channel-delete event can be queued
 * to run right after the cause.
 */
package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.ASIDebug;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelDelete;
import com.lorriren.asi.def.event.communication.socket.InetSocketDelete;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.SocketDescCloseEventEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.socket.INetSocketNode;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

public class INetSocketIdent extends SocketIdent
{	
	/**
	 * Set only by updateStatus and null until then.
	 */
	private INetChanIdent inetChannel = null;

	public INetSocketIdent(Identifier context)
	{
		super(context);
	}
	
	public INetChanIdent getChannel()
	{
		return inetChannel;
	}
	
	@Override
	public _ObjectNode getNode(HostState hostState)
	{
		// Looks up the channel's state, not this socket's, so the node returned is the channel
		// node; a channel with no registered state gives null.
		ObjectState objState = hostState.getObjectState(inetChannel);
		
		if(objState == null)
			return null;
		
		return objState.getObjectNode();
	}

	@Override
	public String toString()
	{
		return "InetSocket(" + this.hashCode() + ")";
	}

	@Override
	public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause)
	{
		INetSocketNode sockNode = new INetSocketNode(this);
		ObjectState objState = new ObjectState(this, sockNode);
		hostState.registerState(this, objState);
	}

	@Override
	public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause)
	{
		super.removeObject(hostState, evtSrc, cause);

		// The base removal runs first, and a channel-delete event is queued only when the host
		// state's removeSocketIdent returns true for this channel and socket.
		if(hostState.removeSocketIdent(inetChannel, this))
		{
			String suppData = cause.getSupplementalData();
			long failCode = cause.getFailCode();
			long timestamp = cause.getTimestamp();
			InetChannelDelete channelDel = new InetChannelDelete(evtSrc, cause.getSrcThread(), inetChannel, suppData, failCode, timestamp);
			// Placed at the front of the cause's follow-up events, so the channel deletion runs
			// before any events already queued there.
			cause.addAfterEventFront(channelDel);
		}
	}

	@Override
	public void updateStatus(HostState hostState, EntityIdent evtSrc, ObjectIdent state)
	{
		// Any ObjectIdent other than an INetChanIdent fails this assertion before the field is
		// overwritten.
		Misc.ASSERT(state instanceof INetChanIdent, "State type mismatch");

		if(ASIDebug.isTarget(evtSrc))
			System.out.println("\t" + toString() + " <--> " + state.toString());

		inetChannel = (INetChanIdent) state;
	}

	@Override
	public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtProc, DescriptorAlias desc, AddressAlias refer)
	{
		// Records the descriptor in the calling process's table, then adds the process and
		// descriptor as a reference on this socket's object state, which registerObject must
		// already have created.
		ProcessState pState = hostState.getProcessState(evtProc);
		ProcessIdent srcProc = pState.getProcIdent();
		DescriptorState dState = new DescriptorState(this);
		pState.addDescriptorState(desc, dState);

		ObjectState objState = hostState.getObjectState(this);
		objState.addReference(srcProc, desc);
	}

	@Override
	public HighLevelEvent generateDeleteEvent(EntityIdent evtSrc, HighLevelEvent cause)
	{
		String suppData = cause.getSupplementalData();
		long failCode = cause.getFailCode();
		long timestamp = cause.getTimestamp();
		// The delete event carries over the cause's thread, supplemental data, fail code and
		// timestamp unchanged.
		InetSocketDelete sockDel = new InetSocketDelete(evtSrc, cause.getSrcThread(), this, suppData, failCode, timestamp);
		return sockDel;
	}

	@Override
	public _BaseEdge genDescriptorPropertyEdge(_ObjectNode srcNode, _ObjectNode trgNode,
																				long timeStamp, long seq, long tid)
	{
		// Do nothing
		return null;
	}

	@Override
	public _BaseEdge genDescriptorCloseEdge(DescriptorAlias desc, _ObjectNode srcNode, _ObjectNode trgNode,
																				long timeStamp, long seq, long tid)
	{
		SocketDescCloseEventEdge closeEdge = new SocketDescCloseEventEdge(srcNode, trgNode, timeStamp, seq, tid);
		return closeEdge;
	}

	@Override
	public _BaseEdge genDescriptorCloneEdge(_ObjectNode srcNode, _ObjectNode trgNode, HighLevelEvent cause, long seq)
	{
		// Do nothing
		return null;
	}

	@Override
	public _BaseEdge genObjectOpenEdge(_ObjectNode srcNode, _ObjectNode trgNode,
																				long timeStamp, long seq, long tid)
	{
		InetChannelEventEdge inetEdge = new InetChannelEventEdge(srcNode, trgNode, timeStamp, seq, tid);
		return inetEdge;
	}
}
