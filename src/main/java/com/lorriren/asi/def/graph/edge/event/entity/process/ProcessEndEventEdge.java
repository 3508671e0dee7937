/*
 * Edge for process termination carrying the exit code; its serialization writes only the timestamp
 * and EXIT_CODE.
 */
package com.lorriren.asi.def.graph.edge.event.entity.process;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;

import java.util.Map;

public class ProcessEndEventEdge extends _EventEdge {

   private long exitCode;

   public ProcessEndEventEdge(_ObjectNode srcNode, ProcessNode trgNode,
         long exitCode, long timeStamp, long seq, long tid) {
      super(srcNode, trgNode, timeStamp, seq, tid);
      this.exitCode = exitCode;
   }

   /**
    * The constructor accepts any _ObjectNode source, but this cast requires a ProcessNode,
    * otherwise ClassCastException.
    */
   @Override
   public ProcessNode getSourceNode() {
      return (ProcessNode) this.srcNode;
   }

   @Override
   public ProcessNode getTargetNode() {
      return (ProcessNode) this.trgNode;
   }

   /**
    * Bypasses the parent, so SRC_TID is never written here, even when tid is non-negative.
    */
   @Override
   public Map<String, Object> serializeProperties(PropertyMap prop) {
      this.timeStamp.serialize(prop);
      prop.setProperty(Property.EXIT_CODE, exitCode);
      return prop;
   }
}
