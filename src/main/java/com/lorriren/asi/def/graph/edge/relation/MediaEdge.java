/*
 * Relation edge built without a tid, for which -1L is passed to _BaseEdge. It can carry a remote
 * host UUID that is set after construction.
 */
package com.lorriren.asi.def.graph.edge.relation;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

import java.util.UUID;

public class MediaEdge extends _BaseEdge {

	private UUID remoteHostId;

	public void setRemoteHostId(UUID hid) {
		remoteHostId = hid;
	}

	public MediaEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq) {
		super(srcNode, dstNode, timeStamp, seq, -1L);

	}
}
