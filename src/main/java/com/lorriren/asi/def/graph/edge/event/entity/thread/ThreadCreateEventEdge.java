/*
 * Edge for an object creating a thread; the constructor takes a ThreadNode destination so
 * getTargetNode can return it by a narrowing cast.
 */
package com.lorriren.asi.def.graph.edge.event.entity.thread;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ThreadNode;

public class ThreadCreateEventEdge extends _EventEdge {

    public ThreadCreateEventEdge(
            _ObjectNode srcNode, ThreadNode dstNode, long timeStamp, long seq, long tid) {
        super(srcNode, dstNode, timeStamp, seq, tid);
    }

	@Override
	public _ObjectNode getSourceNode() {
		return srcNode;
	}

	@Override
	public ThreadNode getTargetNode() {
		// The cast holds only while trgNode is the ThreadNode passed in as dstNode; any other node
		// type throws ClassCastException here.
		return (ThreadNode)trgNode;
	}


}
