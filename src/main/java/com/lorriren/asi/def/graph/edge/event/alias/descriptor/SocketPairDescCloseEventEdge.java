/*
 * Close of a socket pair descriptor carrying only _BaseEdge state; its properties are the
 * timestamp plus SRC_TID when tid is non-negative.
 */
package com.lorriren.asi.def.graph.edge.event.alias.descriptor;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class SocketPairDescCloseEventEdge extends _BaseEdge {

   public SocketPairDescCloseEventEdge(_ObjectNode srcNode,
         _ObjectNode dstNode, long timeStamp, long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
   }
}
