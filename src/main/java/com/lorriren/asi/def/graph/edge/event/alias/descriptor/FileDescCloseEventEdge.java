/*
 * Close of a file descriptor; it inherits the descriptor field and serialization from
 * FileDescEventEdge, so set the descriptor first.
 */
package com.lorriren.asi.def.graph.edge.event.alias.descriptor;

import com.lorriren.asi.def.graph.node._ObjectNode;

public class FileDescCloseEventEdge extends FileDescEventEdge {

   public FileDescCloseEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
         long timeStamp, long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
   }
}
