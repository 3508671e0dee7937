package com.lorriren.asi.def.graph.edge.relation.version.file;

import com.lorriren.asi.def.graph.node._ObjectNode;

/**
 * Version edge where only the ACL version changed.
 *
 */
public class FileVersionACLEdge extends FileVersionEdge {
	
	public FileVersionACLEdge(_ObjectNode srcNode,
			_ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}

}
