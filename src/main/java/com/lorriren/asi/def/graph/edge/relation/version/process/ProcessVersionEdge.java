/*
 * Version edge restricted to process nodes: the constructor accepts only ProcessNode ends, so the
 * overridden getters can cast the stored source and target back to ProcessNode.
 */
package com.lorriren.asi.def.graph.edge.relation.version.process;

import com.lorriren.asi.def.graph.edge.relation.version.VersionEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;

public class ProcessVersionEdge extends VersionEdge {

	public ProcessVersionEdge(ProcessNode srcNode, ProcessNode dstNode,
			long timeStamp, long seq, long tid) {
		
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}

	@Override
	public ProcessNode getSourceNode() {
		return (ProcessNode)srcNode;
	}

	@Override
	public ProcessNode getTargetNode() {
		return (ProcessNode)trgNode;
	}


}
