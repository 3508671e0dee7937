/*
 * Close of a pipe descriptor; it extends _BaseEdge directly rather than FileDescEventEdge, so it
 * repeats the descriptor field and its serialization.
 */
package com.lorriren.asi.def.graph.edge.event.alias.descriptor;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

public class PipeDescCloseEventEdge extends _BaseEdge {

   /**
    * No default; setDescriptor must run before serializeProperties dereferences it.
    */
   protected DescriptorAlias desc;

   public DescriptorAlias getDescriptor() {
      return desc;
   }

   public PipeDescCloseEventEdge(_ObjectNode srcNode, _ObjectNode trgNode,
         long timeStamp, long seq, long tid) {
      super(srcNode, trgNode, timeStamp, seq, tid);
   }

   public void setDescriptor(DescriptorAlias desc) {
      this.desc = desc;
   }

   @Override
   public Map<String, Object> serializeProperties(PropertyMap prop) {
      // The base adds the timestamp and SRC_TID for non-negative tid: tid 5 writes SRC_TID 5, tid
      // -1 writes none.
      super.serializeProperties(prop);
      this.desc.serialize(prop);
      return prop;
   }
}
