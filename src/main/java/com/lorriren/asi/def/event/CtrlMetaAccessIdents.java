/*
 * Metadata access whose payload is a map of identities; updating host state lets the target apply
 * that map under the event's access right.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlMetaAccessIdents  extends CtrlMetaAccess  implements  LowLevelEvent  {

    /**
     * Raw type and package-private, so its value type is unchecked here.
     */
    NamedValueMap map;

    public CtrlMetaAccessIdents(HighLevelEvent hEvt, ObjectIdent target, AccessRight right,
	    NamedValueMap map) {
        super(hEvt, target, right);
        this.map = map;
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc) {
        // Unlike the string variant, the event source is not passed on.
        this.target.ctrlMetaAccessIdent(hostState, this.right, this.map);
    }    
}
