/*
 * Low-level event binding a path-name alias of an object to an address. It updates host state by
 * having the target record the alias for the process that raised the event.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.AliasIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlAddressableAlias extends CtrlAlias {
	/**
	 * Any alias type is accepted here, but updateState needs a PathNameAddress.
	 */
	public CtrlAddressableAlias(HighLevelEvent hEvt, ObjectIdent target, AliasIdent alias, AddressAlias refer) {
            super(hEvt, target, alias, refer);
	}

	@Override
	public void updateState(HostState hostState, EntityIdent evtSrc) {
            // Casts assume the event source is a process and the alias a path name; other types
            // fail with a ClassCastException.
            target.ctrlAddressableAlias(hostState, (ProcessIdent)evtSrc, (PathNameAddress)alias, refer);
        }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
