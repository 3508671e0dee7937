package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * ObjectCreate is as granular as an event can get<br>
 *
 * Any interaction must be viewed as a separate low-level event<br>
 *
 */
public class ObjectCreate extends LifeCycle implements LowLevelEvent
{

    public ObjectCreate(HighLevelEvent hEvt, ObjectIdent target)
    {
        super(hEvt, target);
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc)
    {
        // Runs from the update list before the graph is built, so the node looked up in
        // generateGraph belongs to the object just registered.
        target.registerObject(hostState, evtSrc, highEvent);
    }

    /**
     * Points the shared edge at the created object's node. This overwrites any target that an
     * earlier event set.
     */
    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge)
    {
        //get the object node
        _ObjectNode trgNode = target.getNode(hostState);

        //set target node of the edge to the object node
        edge.setTargetNode(trgNode);
    }
}
