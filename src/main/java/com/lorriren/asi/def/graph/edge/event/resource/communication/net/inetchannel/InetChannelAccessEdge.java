/*
 * Access event on an inet channel that records the right, amount and duration passed to
 * ctrlAccess. It serializes only the values that are set, alongside the timestamp.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.ObjectIdent;

import java.util.Map;

public class InetChannelAccessEdge extends InetChannelEventEdge {

	private AccessRight right;
	private long amount;
	private int duration;

	public InetChannelAccessEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

	@Override
	public void ctrlAccess(ObjectIdent target, AccessRight right, long amount,
			int duration) {
		this.right = right;
		this.amount = amount;
		this.duration = duration;
	}

	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		// The superclass serialization is not called, so only the timestamp and the fields below
		// are written.
		timeStamp.serialize(prop);

		if (right != null) {
			right.serialize(prop);
		}
		
		// Zero counts as unset: an amount of 0 leaves ACCESS_AMOUNT out, while 4096 writes it.
		// Duration follows the same rule.
		if (amount != 0) {
			prop.setProperty(Property.ACCESS_AMOUNT, amount);
		}

		if (duration != 0) {
			prop.setProperty(Property.ACCESS_DURATION, duration);
		}

		return prop;
	}

}
