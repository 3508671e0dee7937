package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Generated when a process wants to perform an access operation or request on
 * another process.  This is not when a process wants to tell someone else to change 
 * access rights on its own.
 */
public class ProcessAccess extends Process_Event { 

    /** Create an instance of this event.
     */
    public ProcessAccess(EntityIdent src, ThreadIdent thread, ProcessIdent target, AccessRight accMask,
            int amount, int duration, String suppData, long failCode, long timestamp) {
        // The target process goes first to the base constructor and src second, so the target is
        // stored as the event's target and src stays the event source.
        super(target, src, thread, timestamp, failCode, suppData);
        // The requested rights, amount and duration are carried only by this CtrlAccess update,
        // and the event keeps none of them as fields.
        CtrlAccess ctrlAcc = new CtrlAccess(this, target, accMask, amount, duration);
        addUpdateEvent(ctrlAcc);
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
