package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * ObjectDestroy is as granular as an event can get<br>
 *
 * Any interaction must be viewed as a separate low-level event<br>
 *
 */
public class ObjectDestroy extends LifeCycle implements LowLevelEvent
{

    public ObjectDestroy(HighLevelEvent hEvt, ObjectIdent target)
    {
        super(hEvt, target);
    }

    /**
     * In process, the graph is built before removeState, so the node is looked up while the object
     * is still registered.
     */
    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge)
    {
        //get the object node
        _ObjectNode trgNode = target.getNode(hostState);

        //set target node of the edge to the object node
        edge.setTargetNode(trgNode);
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc)
    {
        // Removes the target from host state, attributed to the source and the high-level event.
        target.removeObject(hostState, evtSrc, highEvent);
    }
}
