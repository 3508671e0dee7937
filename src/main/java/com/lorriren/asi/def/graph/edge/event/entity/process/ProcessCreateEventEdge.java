/*
 * Edge for process creation whose target must be a ProcessNode, while the source may be any node.
 */
package com.lorriren.asi.def.graph.edge.event.entity.process;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;

public class ProcessCreateEventEdge extends _EventEdge {

   public ProcessCreateEventEdge(_ObjectNode srcNode, ProcessNode dstNode,
         long timeStamp, long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
   }

   @Override
   public _ObjectNode getSourceNode() {
      return this.srcNode;
   }

   /**
    * The cast holds because the constructor takes only a ProcessNode, unless setTargetNode later
    * stores another node type.
    */
   @Override
   public ProcessNode getTargetNode() {
      return (ProcessNode) this.trgNode;
   }
}
