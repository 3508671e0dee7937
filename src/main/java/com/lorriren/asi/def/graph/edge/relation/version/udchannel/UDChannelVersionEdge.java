/*
 * Version edge between two socket channel nodes; the constructor accepts only SocketChannelNode
 * ends, which lets both getters cast the stored nodes back to that type for callers.
 */
package com.lorriren.asi.def.graph.edge.relation.version.udchannel;

import com.lorriren.asi.def.graph.edge.relation.version.VersionEdge;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;

public class UDChannelVersionEdge extends VersionEdge {

	public UDChannelVersionEdge(SocketChannelNode srcNode,
			SocketChannelNode dstNode,
			long timeStamp, long seq, long tid) {
		
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}

	@Override
	public SocketChannelNode getSourceNode() {
		return (SocketChannelNode)srcNode;
	}

	@Override
	public SocketChannelNode getTargetNode() {
		return (SocketChannelNode)trgNode;
	}


}
