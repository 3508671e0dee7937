/*
 * Low-level event binding a descriptor alias to an address. It records the binding in host state
 * through the target, and passes the same descriptor and address to the graph edge.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlDescriptorAlias extends CtrlAlias {

    /**
     * Taking a DescriptorAlias here is what makes the casts in both methods hold.
     */
    public CtrlDescriptorAlias(HighLevelEvent hEvt, ObjectIdent target, DescriptorAlias desc, AddressAlias refer) {
            super(hEvt, target, desc, refer);
    }
    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc) {
        // The event source must be a process, or the cast fails with a ClassCastException.
        target.ctrlDescriptorAlias(hostState, (ProcessIdent)evtSrc, (DescriptorAlias)alias, refer);
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
        edge.ctrlDescriptorAlias((DescriptorAlias)alias, refer);
    }
    
}
