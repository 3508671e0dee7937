package com.lorriren.asi.def.graph.node.entity;

import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;

/**
 *
 * Base class for all entity node of the generic entity, resource taxonomy graph.
 *
 */
public abstract class _EntityNode extends _ObjectNode {
	
	/**
	 * getObject returns this entity identity, so subclasses only implement getEntity.
	 */
	public abstract EntityIdent getEntity();
	
	@Override
	public ObjectIdent getObject() {
		return getEntity();
	}
	
}
