/*
 * Deletion event on an inet channel; it inherits the no-op descriptor and access-right handling of
 * InetChannelEventEdge.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel;

import com.lorriren.asi.def.graph.node._ObjectNode;

public class InetChannelDeleteEdge extends InetChannelEventEdge {

	public InetChannelDeleteEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

}
