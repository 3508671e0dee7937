/*
 * Socket-pair event edge that stores the descriptor alias handed to ctrlDescriptorAlias and drops
 * access-right updates.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.host.socketpair;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;

public class SocketPairEventEdge extends _EventEdge {

	private DescriptorAlias desc = null;

	public SocketPairEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

	@Override
	public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
		// The address alias is ignored, and a later call replaces the stored descriptor.
		this.desc = desc;
	}

	@Override
	public void ctrlAccessRight(AccessRightSet arSet) {
	}

}
