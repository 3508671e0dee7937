/*
 * Records a single access to a key-value store as an edge. ctrlAccess keeps the right, amount and
 * duration, and serializeProperties writes them after the timestamp. The target argument of
 * ctrlAccess is not stored.
 */
package com.lorriren.asi.def.graph.edge.event.resource.storage.kvstore;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.ObjectIdent;

import java.util.Map;

public class KVStoreAccessEventEdge extends KVStoreEventEdge {

	private AccessRight right = null;
	private long amount = 0;
	private int duration = 0;


	public KVStoreAccessEventEdge(_ObjectNode srcNode, _ObjectNode dstNode, 
		long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}


	@Override
	public void ctrlAccess(ObjectIdent target, AccessRight right, long amount, int duration) {
		this.right = right;
		this.amount = amount;
		this.duration = duration;
	}


	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		timeStamp.serialize(prop);

		if(right != null){
			right.serialize(prop);
		}

		// Zero is the unset marker for both amount and duration, so either one equal to 0 is
		// omitted from the map.
		if (amount != 0) {
			prop.setProperty(Property.ACCESS_AMOUNT, amount);
		}

		if (duration != 0) {
			prop.setProperty(Property.ACCESS_DURATION, duration);
		}

		return prop;
	}
}
