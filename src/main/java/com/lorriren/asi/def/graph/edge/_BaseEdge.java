package com.lorriren.asi.def.graph.edge;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.graph.EdgeNodeType;
import com.lorriren.asi.def.graph.Persistable;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;

import java.io.Serializable;
import java.util.Map;

/**
 * Represent a edge in graph which locates between two nodes. This is base class
 * which wraps information used for manipulating graph, like timestamps, id,
 * pointers to other nodes, etc.
 * 
 */
public class _BaseEdge implements Persistable, Serializable {

   /** Source node */
   protected _ObjectNode srcNode;
   /** Target node */
   protected _ObjectNode trgNode;

   /** time and sequence indicator */
   protected TimedSeqIdent timeStamp;
   /**
    * Source thread id; a negative value is left out of the serialized properties.
    */
   protected long tid; // source tid
   protected boolean persisted;

   /**
    * Holds -1 until setPersisted stores a real id, so getID returns -1 for an edge that has not
    * been persisted.
    */
   protected long edgeId;

   public _ObjectNode getSourceNode() {
      return srcNode;
   }

   public _ObjectNode getTargetNode() {
      return trgNode;
   }

   public void setSourceNode(_ObjectNode srcNode) {
      this.srcNode = srcNode;
   }

   public void setTargetNode(_ObjectNode trgNode) {
      this.trgNode = trgNode;
   }

   public TimedSeqIdent getTimeStamp() {
      return timeStamp;
   }

   public void setTimeStamp(TimedSeqIdent TS) {
      this.timeStamp = TS;
   }

   /**
    * Every edge starts unpersisted with id -1, and the timestamp and sequence number are combined
    * into one TimedSeqIdent.
    */
   public _BaseEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp,
         long seq, long tid) {

      this.srcNode = srcNode;
      this.trgNode = dstNode;
      this.timeStamp = new TimedSeqIdent(timeStamp, seq);
      this.tid = tid;
      this.persisted = false;
      this.edgeId = -1; // -1 is undefined value.
   }

   /**
    * Uses the Type of the EdgeNodeType annotation on the runtime class when present, otherwise the
    * simple class name.
    */
   public String getType() {
      EdgeNodeType ENT = this.getClass().getAnnotation(EdgeNodeType.class);
      return ENT != null ? ENT.Type() : this.getClass().getSimpleName();
   }

   /**
    * Subclasses that accept descriptor alias updates override this; the base version always
    * throws.
    */
   public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
      System.out.println(getType());
      // Invoke this method from _BaseEdge should not be raised
      throw new UnsupportedOperationException("The method should be overriden by subclasses.");
   }

   public void ctrlAccessRight(AccessRightSet arSet) {
      // Invoke this method from _BaseEdge should not be raised
      throw new UnsupportedOperationException("The method should be overriden by subclasses. ");
   }

   public void ctrlMetaAccessString(MetaStrings map) {
      // Invoke this method from _BaseEdge should not be raised
      throw new UnsupportedOperationException("The method should be overriden by subclasses. ");
   }

   public void ctrlAccess(ObjectIdent target, AccessRight right, long amount,
         int duration) {
      // Invoke this method from _BaseEdge should not be raised
      throw new UnsupportedOperationException("The method should be overriden by subclasses. ");
   }

   @Override
   public boolean isPersisted() {
      return this.persisted;
   }

   @Override
   public long getID() {
      return this.edgeId;
   }

   /**
    * Rejects -1 because it marks an unpersisted edge. Calling again replaces the stored id.
    */
   public void setPersisted(long edgeID) {
      Misc.ASSERT(edgeID != -1);
      this.persisted = true;
      this.edgeId = edgeID;
   }

   @Override
   public Map<String, Object> serializeProperties(PropertyMap prop) {
      // Writes the timestamp, then SRC_TID only when tid is zero or more.
      this.timeStamp.serialize(prop);
      if (this.tid >= 0)
         prop.setProperty(Property.SRC_TID, this.tid);
      return prop;
   }
}
