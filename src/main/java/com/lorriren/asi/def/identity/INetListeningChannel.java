/*
 * Represents a listening internet channel, identified by local address, port and protocol, in the
 * host state and the event graph. registerObject records it in the HostState twice under this
 * identifier, as an object state and a channel state that share one socket-channel node in the
 * listening state. buildNode makes a separate listening node on demand. The three edge factories
 * choose the edge type for channel create, delete and derived events, so creating a listening
 * channel is drawn as a bind edge.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelBindEventEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelDeleteEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelDerivedEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

import java.net.InetAddress;

public class INetListeningChannel extends INetChanIdent
{
	public INetListeningChannel(Identifier context, InetAddress selfAddr, int selfPort, short proto)
	{
		super(context, selfAddr, selfPort, proto);
	}
	
	@Override
	public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause)
	{
		// This node is shared by the ObjectState and the ChannelState registered below, so both
		// views of the channel point at one graph node.
		SocketChannelNode sockChNode = new SocketChannelNode(this, SocketChannelNode.ChannelState.SOCK_LISTENING);
		ObjectState objState = new ObjectState(this, sockChNode);
		hostState.registerState(this, objState);
		
		long timestamp = cause.getTimestamp();
		// The channel state takes its start time from the causing event's timestamp and is
		// registered after the object state, under the same key.
		ChannelState chState = new ChannelState(sockChNode, timestamp, false);
		hostState.registerState(this, chState);
	}
	
	@Override
	public _BaseEdge genChannelCreateEdge(_ObjectNode srcNode, _ObjectNode trgNode,
																				long timeStamp, long seq, long tid)
	{
		InetChannelBindEventEdge ichBindEdge = new InetChannelBindEventEdge(srcNode, trgNode, timeStamp, seq, tid);
		return ichBindEdge;
	}

	@Override
	public _BaseEdge genChannelDeleteEdge(_ObjectNode srcNode, _ObjectNode trgNode,
																				long timeStamp, long seq, long tid)
	{
		InetChannelDeleteEdge ichEdge = new InetChannelDeleteEdge(srcNode, trgNode, timeStamp, seq, tid);
		return ichEdge;
	}
	
	@Override
	public _BaseEdge genChannelDerivedEdge(_ObjectNode srcNode, _ObjectNode trgNode,
																				long timeStamp, long seq, long tid)
	{
		InetChannelDerivedEventEdge edge = new InetChannelDerivedEventEdge(srcNode, trgNode, timeStamp, seq, tid);
		return edge;
	}
	
	@Override
	public void serialize(PropertyMap map)
	{
		super.serialize(map);
	}
	
	@Override
	public _ObjectNode buildNode(PropertyMap property)
	{
		// The property map is not read, and every call returns a new listening node rather than
		// the one made by registerObject.
		SocketChannelNode chNode = new SocketChannelNode(this, SocketChannelNode.ChannelState.SOCK_LISTENING);
		return chNode;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("InetListeningChannel [").append(proto).append("] ");
		sb.append(this.selfAddr.getHostAddress()).append(":").append(this.selfPort);
		return sb.toString();
	}
}
