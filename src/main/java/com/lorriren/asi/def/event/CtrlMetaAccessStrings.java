/*
 * Metadata access whose payload is a set of named strings, applied both to the target's state and
 * to the graph edge.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlMetaAccessStrings extends CtrlMetaAccess implements  LowLevelEvent{
	private MetaStrings map;

	public CtrlMetaAccessStrings(HighLevelEvent hEvt, ObjectIdent target, AccessRight right, MetaStrings map) {
		super(hEvt, target, right);
		this.map = map;
	}

	@Override
	public void generateGraph(HostState hostState, _BaseEdge edge) {
            // Only the strings reach the edge; the access right is not passed.
            edge.ctrlMetaAccessString(map);
	}

	@Override
	public void updateState(HostState hostState, EntityIdent evtSrc) {
            // The target receives the event source along with the strings.
            this.target.ctrlMetaAccessString(hostState, evtSrc, this.map);
	}	
}
