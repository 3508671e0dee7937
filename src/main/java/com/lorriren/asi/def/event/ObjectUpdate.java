/*
 * Low-level event that changes an object's status: its state step hands the target the event's
 * source entity and a second object identity that describes the new status.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class ObjectUpdate extends Action implements LowLevelEvent
{

    //update state specifier
    private ObjectIdent state;

    public ObjectUpdate(HighLevelEvent hEvt, ObjectIdent target, ObjectIdent state)
    {
        super(hEvt, target);
        this.state = state;
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc)
    {
        // The status identity is passed on exactly as it was given at construction.
        target.updateStatus(hostState, evtSrc, state);
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
