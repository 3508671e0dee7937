/*
 * Base version edge linking two file object nodes; it passes both nodes, the timestamp, sequence
 * and tid straight to VersionEdge.
 */
package com.lorriren.asi.def.graph.edge.relation.version.file;

import com.lorriren.asi.def.graph.edge.relation.version.VersionEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class FileVersionEdge extends VersionEdge {

	public FileVersionEdge(_ObjectNode srcNode,
			_ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}

}
