/*
 * Abstract parent for event edges; it adds no state and passes the nodes, timestamp, sequence and
 * source tid straight to _BaseEdge.
 */
package com.lorriren.asi.def.graph.edge.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

@SuppressWarnings("serial")
public abstract class _EventEdge extends _BaseEdge {

   public _EventEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp,
         long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
   }
}
