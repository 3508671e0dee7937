/*
 * Edge for duplicating a descriptor, recording both the old and the new descriptor alias.
 */
package com.lorriren.asi.def.graph.edge.event.alias.descriptor;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

public class FileDescDupEventEdge extends FileDescEventEdge {

   private DescriptorAlias oldDesc;
   private DescriptorAlias newDesc;

   public void setOldDescriptor(DescriptorAlias desc) {
      this.oldDesc = desc;
   }

   public void setNewDescriptor(DescriptorAlias desc) {
      this.newDesc = desc;
   }

   public FileDescDupEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
         long timeStamp, long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
   }

   /**
    * Writes only the timestamp and both aliases, not the inherited descriptor or the source tid;
    * both setters must run first because each alias is dereferenced here.
    */
   @Override
   public Map<String, Object> serializeProperties(PropertyMap prop) {
      this.timeStamp.serialize(prop);
      this.oldDesc.serialize(prop);
      this.newDesc.serialize(prop);
      return prop;
   }
}
