/*
 * Low-level event that applies an operation to a target object's access control list. Its whole
 * effect is on host state: the target changes its ACL there, and the event adds nothing to a graph
 * edge.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

public class CtrlAccessControl extends ControlOperation implements  LowLevelEvent {
    protected AccessControlList acl;
    protected ACLOperation op;
    public CtrlAccessControl(HighLevelEvent hEvt, ObjectIdent target,
		AccessControlList acl, ACLOperation op) {
        super(hEvt, target);
        this.acl = acl;
        this.op = op;

    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge) {
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc) {
        // Delegates the ACL change to the target, which decides how the operation alters its list.
        this.target.changeACL(hostState, this.acl, this.op);
    }

}
