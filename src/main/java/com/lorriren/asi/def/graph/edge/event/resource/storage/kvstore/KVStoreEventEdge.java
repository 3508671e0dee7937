/*
 * Concrete base for key-value store event edges that adds no state and only forwards its arguments
 * to _BaseEdge.
 */
package com.lorriren.asi.def.graph.edge.event.resource.storage.kvstore;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class KVStoreEventEdge extends _BaseEdge {

	public KVStoreEventEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

}
