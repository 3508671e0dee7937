/*
 * Thread node that pairs a thread identity with its owning process node. Serializing it writes the
 * thread identity and then the process node's properties into the same map, so a thread's record
 * repeats its process's owners, exec context and library log. The identity, ownership and ACL
 * getters throw UnsupportedOperationException instead of returning a value.
 */
package com.lorriren.asi.def.graph.node.entity;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.ThreadIdent;

import java.util.Map;

/**
 *
 * Thread node of the generic entity, resource taxonomy graph.
 *
 */
public class ThreadNode extends _ObjectNode {
	private final ThreadIdent threadIdent;
	private final ProcessNode procNode;
	
	public ThreadNode(ThreadIdent threadIdent, ProcessNode procNode) {
		this.threadIdent = threadIdent;
		this.procNode = procNode;
	}
	
	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		threadIdent.serialize(prop);
		procNode.serializeProperties(prop);
		return prop;
	}

	@Override
	public ThreadIdent getObject() {
		throw new UnsupportedOperationException("should not come here at all.");
	}

	@Override
	public Ownership getOwnership() {
		throw new UnsupportedOperationException("should not come here at all.");
	}
	
	@Override
	public AccessControlList getACL() {
		throw new UnsupportedOperationException("should not come here at all.");
	}

}
