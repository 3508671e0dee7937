/*
 * Base edge for file descriptor events, adding one descriptor alias to the timestamp and source
 * tid that _BaseEdge keeps.
 */
package com.lorriren.asi.def.graph.edge.event.alias.descriptor;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

public class FileDescEventEdge extends _BaseEdge {

   /**
    * Starts null and is dereferenced on serialization, so setDescriptor must run before
    * persisting.
    */
   protected DescriptorAlias desc = null;

   public DescriptorAlias getDescriptor() {
      return desc;
   }

   public void setDescriptor(DescriptorAlias desc) {
      this.desc = desc;
   }

   public FileDescEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
         long timeStamp, long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
   }

   @Override
   public Map<String, Object> serializeProperties(PropertyMap prop) {
      // The parent writes the timestamp, plus SRC_TID when tid is non-negative; then the alias
      // adds its own properties.
      super.serializeProperties(prop);
      this.desc.serialize(prop);
      return prop;
   }
}
