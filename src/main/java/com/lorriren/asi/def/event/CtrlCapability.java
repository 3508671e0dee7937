/*
 * Control operation on a target that carries a set of capabilities together with the operation to
 * apply to them, both fixed at construction alongside the high-level event.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.CAPOperation;
import com.lorriren.asi.def.identity.CapabilitySet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Not implemented yet
 */
public class CtrlCapability extends ControlOperation
  implements  LowLevelEvent {
    protected CapabilitySet capSet;
    protected CAPOperation capOp;
    /**
     * Stores the capability set and operation as given; neither is checked or copied here.
     */
    public CtrlCapability(HighLevelEvent hEvt, ObjectIdent target, CapabilitySet capSet, CAPOperation capOp) {
        super(hEvt, target);
        this.capSet = capSet;
        this.capOp = capOp;
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
