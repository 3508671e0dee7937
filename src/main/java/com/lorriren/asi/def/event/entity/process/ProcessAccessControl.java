package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Generated when a process wants to add/remove an access control for
 * another process.
 */
public class ProcessAccessControl extends Process_Event {

    /** Generate an instance of this event.
     * 
     * @param src The source of the signal generating this event.
     * @param thread The source thread.
     * @param target The entity targeted by the events implications.
     */
    public ProcessAccessControl(EntityIdent src, ThreadIdent thread, ProcessIdent target,
            AccessControlList control, ACLOperation aclOp, 
            String suppData, long failCode, long timestamp) {
        // The argument order follows Process_Event: target, then source and thread, then the
        // timestamp before failCode.
        super(target, src, thread, timestamp, failCode, suppData);
        // The list and whether it is added or removed travel only in this CtrlAccessControl
        // update, which applies to the target process rather than the source.
        CtrlAccessControl ctrlACL = new
            CtrlAccessControl (this, target, control, aclOp);
        addUpdateEvent(ctrlACL);
    }
    
    /** Generate graph node|edge changes for this event according to policies.
     * 
     * @param hostState
     */
    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
