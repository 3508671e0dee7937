package com.lorriren.asi.def.graph.edge.relation.version;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

/**
 * A version edge is different from an entity edge, as it does not have a field of entity. 
 * Yet it is similar to entity edge, as it does have a field of timestamp.
 */
public abstract class VersionEdge extends _BaseEdge {

	/**
	 * Abstract, and its constructor calls Misc.FAIL after the base constructor, so building any
	 * subclass reports versioning as disabled.
	 */
	public VersionEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
		
		Misc.FAIL("Versioning is disabled!");
	}
}
