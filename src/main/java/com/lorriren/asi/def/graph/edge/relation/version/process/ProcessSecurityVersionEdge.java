/*
 * Process version edge type with no fields of its own; it only marks the kind of change and
 * forwards its arguments to ProcessVersionEdge.
 */
package com.lorriren.asi.def.graph.edge.relation.version.process;

import com.lorriren.asi.def.graph.node.entity.ProcessNode;

/**
 * Version edge where only the ownership version changed.
 *
 */
public class ProcessSecurityVersionEdge extends ProcessVersionEdge {

	public ProcessSecurityVersionEdge(ProcessNode srcNode, ProcessNode dstNode,
			long timeStamp, long seq,
			long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}
	
}
