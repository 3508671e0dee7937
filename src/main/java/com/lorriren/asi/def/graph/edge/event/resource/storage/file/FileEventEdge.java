/*
 * Abstract base shared by the file event edges; it adds no state and hands the endpoints,
 * timestamp, seq and tid unchanged to _BaseEdge.
 */
package com.lorriren.asi.def.graph.edge.event.resource.storage.file;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public abstract class FileEventEdge extends _BaseEdge {

	public FileEventEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);

	}


}
