/*
 * Shared base of alias events, holding the alias being controlled and the address it refers to for
 * subclasses.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.AliasIdent;
import com.lorriren.asi.def.identity.ObjectIdent;

public abstract class CtrlAlias extends ControlOperation
        implements  LowLevelEvent {

	/**
	 * Subclasses cast this to the concrete alias kind they handle.
	 */
	protected AliasIdent alias;
	/**
	 * Address the alias is bound to.
	 */
	protected AddressAlias refer;
	
	public CtrlAlias(HighLevelEvent hEvt, ObjectIdent target,AliasIdent alias, AddressAlias refer) {
            super(hEvt, target);
            this.alias = alias;
            this.refer = refer;
	}
}
