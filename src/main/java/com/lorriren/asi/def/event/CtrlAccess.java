/*
 * Low-level event recording that an object was accessed with some right. It changes no host state;
 * it only shapes a graph edge: the right's data flow decides on which end the object's node sits,
 * and the edge is then told the access details.
 */
package com.lorriren.asi.def.event;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlAccess extends ControlOperation implements  LowLevelEvent{

    protected AccessRight right;
    /**
     * Size of the access, handed to the edge unchanged.
     */
    protected long amount;
    /**
     * Handed to the edge unchanged; no unit is set here.
     */
    protected int duration;

    public CtrlAccess(HighLevelEvent hEvt, ObjectIdent target, AccessRight right, long amount, int duration) {
        super(hEvt, target);
        this.right = right;
        this.amount = amount;
        this.duration = duration;
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
        // Fetches or builds the target's node within this host's state.
        _ObjectNode objNode = target.getNode(hostState);
        // Outgoing data makes the object the source, incoming data the target
        if (right.flow.isOUT(false)) {
            edge.setSourceNode(objNode);
        } else if (right.flow.isIN(false)) {
            edge.setTargetNode(objNode);
        } else {
            // Flows that are neither OUT nor IN give no edge end and are reported as failures.
            Misc.FAIL("Cannot express data flow '%s'", right.flow);
        }
        edge.ctrlAccess(target, right, amount, duration);
    }

    /**
     * Access does not alter host state, so nothing happens here.
     */
    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc) {
    }
}
