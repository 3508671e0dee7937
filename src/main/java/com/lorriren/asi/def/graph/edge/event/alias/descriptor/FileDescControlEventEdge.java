/*
 * Edge for a descriptor control call, holding a command name and argument strings.
 */
package com.lorriren.asi.def.graph.edge.event.alias.descriptor;

import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;

import java.util.Map;

public class FileDescControlEventEdge extends FileDescEventEdge {

   private String cmd;
   private MetaStrings args;

   public FileDescControlEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
         long timeStamp, long seq, long tid) {
      super(srcNode, dstNode, timeStamp, seq, tid);
      // Stays fcntl unless setCmd replaces it.
      this.cmd = "fcntl";
   }

   public void setCmd(String cmd) {
      this.cmd = cmd;
   }

   public void setArgument(MetaStrings args) {
      this.args = args;
   }

   /**
    * Replaces the base method, which throws, so generic callers can hand over the arguments.
    */
   @Override
   public void ctrlMetaAccessString(MetaStrings map) {
      this.args = map;
   }

   /**
    * Skips the parent: writes timestamp, command and args only; args must already be set.
    */
   @Override
   public Map<String, Object> serializeProperties(PropertyMap prop) {
      this.timeStamp.serialize(prop);
      prop.setProperty(Property.COMMAND, cmd);
      this.args.serialize(prop);
      return prop;
   }
}
