/*
 * Low-level event that assigns a new owner account and group account to an object. Its whole
 * effect is on host state through the target; it leaves the graph edge as it is.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlOwnership extends ControlOperation implements  LowLevelEvent {

	protected AccountIdent owner;
	protected AccountIdent group;
    
	public AccountIdent getOwnerIdent() { return this.owner; }
	public AccountIdent getGroupIdent() { return this.group; }

	public CtrlOwnership(HighLevelEvent hEvt, ObjectIdent target, AccountIdent owner, AccountIdent group) {
            super(hEvt, target);
            this.owner = owner;
            this.group = group;

	}
	@Override
	public void updateState(HostState hostState, EntityIdent evtSrc) {
        	// Both owner and group are passed together, so one event sets the pair.
        	this.target.changeOwnership(hostState, this.owner, this.group);
	}

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
        // Ownership adds nothing to the edge.
        return;
    }

}
