/*
 * Bind event edge for an inet channel that adds nothing to _EventEdge and keeps its base
 * descriptor and access-right behaviour.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class InetChannelBindEventEdge extends _EventEdge {

	public InetChannelBindEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

}
