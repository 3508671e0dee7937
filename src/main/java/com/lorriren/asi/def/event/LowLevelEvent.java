package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * One step of a high-level event. The evtSrc it receives is that high-level event's source.
 */
public interface LowLevelEvent
{

    /**
     * Actions taken to manage state
     */
    void updateState(HostState hostState, EntityIdent evtSrc);

    /**
     * Actions taken in order to update graph
     *
     * @param edge modified edge to reflect changes to be applied to graph
     */
    void generateGraph(HostState hostState, _BaseEdge edge);

}
