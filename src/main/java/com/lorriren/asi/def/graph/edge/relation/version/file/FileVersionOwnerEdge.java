package com.lorriren.asi.def.graph.edge.relation.version.file;

import com.lorriren.asi.def.graph.node.entity.ProcessNode;

/**
 * Version edge where only the ownership version changed.
 *
 */
public class FileVersionOwnerEdge extends FileVersionEdge {

	public FileVersionOwnerEdge(ProcessNode srcNode, ProcessNode dstNode,
			long timeStamp, long seq,
			long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}

}
