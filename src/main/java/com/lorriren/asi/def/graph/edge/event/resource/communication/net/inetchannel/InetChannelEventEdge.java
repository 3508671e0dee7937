/*
 * Common base for the access, create and delete inet channel edges, passing all event data to
 * _EventEdge.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;

public class InetChannelEventEdge extends _EventEdge {

	public InetChannelEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

	@Override
	public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
		

	}

	@Override
	public void ctrlAccessRight(AccessRightSet arSet) {


	}

}
