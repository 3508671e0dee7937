package com.lorriren.asi.def.graph.edge.inheritance;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

/**
 * A relational inheritance edge. src_elem -> trg_elem meaning trg_elem inherits
 * src_elem.
 */

public class InheritanceEdge extends _BaseEdge {

	/**
	 * srcNode is the inherited element and dstNode the inheriting one; no state is added.
	 */
	public InheritanceEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);

	}
}
