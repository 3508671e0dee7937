/*
 * Base of every event action: an immutable pair of the high-level event that produced it and the
 * object it acts on, plus a lookup of the state of the host that owns that object.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class Action {
	protected final HighLevelEvent highEvent;
	protected final ObjectIdent target;
        
	public HighLevelEvent getHighLevelEvent() { return highEvent; }
	public ObjectIdent getTarget() {return this.target; }
        
	public Action (HighLevelEvent highEvent, ObjectIdent target)
	{
		this.highEvent = highEvent;
		this.target = target;
	}
	
	/**
	 * Resolves the host through the target's host context and fetches that host's state by its id
	 * from the static HostState registry.
	 */
	public HostState getHostState()
	{
		HostIdent host = target.getHostContext();
		HostState hostState = HostState.getHostState(host.getHostId());
		return hostState;
	}
}
