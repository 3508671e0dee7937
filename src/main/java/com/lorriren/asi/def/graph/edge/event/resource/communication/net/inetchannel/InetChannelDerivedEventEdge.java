/*
 * Derived inet channel event edge that extends _EventEdge directly, so unlike InetChannelEventEdge
 * subclasses it keeps the base callback behaviour.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class InetChannelDerivedEventEdge extends _EventEdge {

	public InetChannelDerivedEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

}
