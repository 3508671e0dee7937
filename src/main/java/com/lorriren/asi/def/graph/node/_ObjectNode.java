/*
 * Root of all graph nodes, holding the persistence state every node shares: a node starts
 * unpersisted with id -1, and setPersisted records the id it is stored under. Subclasses supply
 * the identity, ownership and ACL, and getType names the node from its EdgeNodeType annotation.
 */
package com.lorriren.asi.def.graph.node;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.EdgeNodeType;
import com.lorriren.asi.def.graph.Persistable;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.Ownership;

import java.io.Serializable;

/**
 *
 * Base class for all node of the generic entity, resource taxonomy graph.
 *
 */
public abstract class _ObjectNode implements Persistable, Serializable {
	protected boolean persisted = false;
	protected long nodeId = -1;
	
	public abstract ObjectIdent getObject();
	public abstract Ownership getOwnership();
	public abstract AccessControlList getACL();
	
	public String getType() {
		// Falls back to the simple class name when the class carries no EdgeNodeType annotation,
		// so an unannotated subclass Foo reports "Foo".
		EdgeNodeType ENT = this.getClass().getAnnotation(EdgeNodeType.class);
		return ENT != null ? ENT.Type() : getClass().getSimpleName();
	}
	
	public void setPersisted(long nodeId)
	{
		// Only -1 is rejected here, since -1 is the initial id of a node that has not been stored.
		Misc.ASSERT(nodeId != -1, "Node ID must be non-negative");
		this.persisted = true;
		this.nodeId = nodeId;
	}
	
	@Override
	public boolean isPersisted() { return persisted; }
	
	@Override
	public long getID() { return nodeId; }
}
