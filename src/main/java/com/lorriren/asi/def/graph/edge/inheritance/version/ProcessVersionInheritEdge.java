/*
 * Process version inheritance edge with getters for the stored endpoints. Its constructor chains
 * to VersionInheritEdge, which calls Misc.FAIL because versioning is disabled.
 */
package com.lorriren.asi.def.graph.edge.inheritance.version;

import com.lorriren.asi.def.graph.node._ObjectNode;

public class ProcessVersionInheritEdge extends VersionInheritEdge {


	public ProcessVersionInheritEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);

	}

	@Override
	public _ObjectNode getSourceNode(){
		return srcNode;
	}


	@Override
	public _ObjectNode getTargetNode(){
		return trgNode;
	}

}
