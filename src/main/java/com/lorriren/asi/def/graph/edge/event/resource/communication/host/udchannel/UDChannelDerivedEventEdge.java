/*
 * Derived UD channel event edge that adds nothing beyond the base edge; its type alone
 * distinguishes it.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class UDChannelDerivedEventEdge extends _EventEdge {

	public UDChannelDerivedEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

}
