package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * ObjectTranscend is as granular as an event can get<br>
 *
 * Any interaction must be viewed as a separate low-level event<br>
 *
 */
public class ObjectTranscend extends LifeCycle implements LowLevelEvent
{

    /**
     * Base class for transcend events. Subclasses are expected to override updateState and
     * generateGraph, since the versions here throw.
     */
    public ObjectTranscend(HighLevelEvent hEvt, ObjectIdent target)
    {
        super(hEvt, target);
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
