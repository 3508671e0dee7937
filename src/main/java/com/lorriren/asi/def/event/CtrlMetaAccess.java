/*
 * Control operation that concerns an object's metadata under a given access right.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.ObjectIdent;

public class CtrlMetaAccess extends ControlOperation{
	
	/**
	 * Right under which the metadata is accessed.
	 */
	protected AccessRight right;
	
	public CtrlMetaAccess(HighLevelEvent hEvt, ObjectIdent target, AccessRight right)
	{
		super(hEvt, target);
		this.right = right;
	}
}
