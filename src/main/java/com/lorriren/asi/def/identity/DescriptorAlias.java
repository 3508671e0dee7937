package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

/**
 * Alias for a descriptor held by the process given as its context.
 */
public abstract class DescriptorAlias extends AliasIdent {

    public DescriptorAlias(ProcessIdent procIdent) {
        super(procIdent);
    }

    /**
     * Control the access rights for a file or descriptor. This uses the access rights object
     * to manipulate the current state rights set based on the given state manipulation operation.
     *
     * @param hostState  The current state of the host
     * @param evtSrc     The current source of the event (actual context process ID)
     * @param arSet      The access rights delta to apply
     * @param op         The operation defining how to modify the state
     */
    public void ctrlAccessRight(HostState hostState, EntityIdent evtSrc, AccessRightSet arSet, AROperation op) {
        // The process state is found from the event source, not from this alias's own process
        // context.
        ProcessState pState = hostState.getProcessState(evtSrc);
        DescriptorState descState = pState.getDescriptorState(this);
        // The descriptor must already have a state in that process.
        Misc.ASSERT(descState != null);
        AccessRightSet currArSet = descState.getAccessRightSet();
        // On the first change an empty set is stored first, so the delta always lands on the
        // stored set.
        if (currArSet == null) {
            currArSet = new AccessRightSet();
            descState.setAccessRight(currArSet);
        }
        currArSet.applyDelta(arSet, op);
    }

    /**
     * Creates and returns a DescriptorIdent object for a generic descriptor
     * <p>
     *
     * @param ctxProc  The parent process to give the descriptor
     * @param type     The type of descriptor
     * @param lDesc    The descriptor value to place in the ident
     * @return The descriptor identifier framework object, or null if the type is not recognized
     */
    public static DescriptorAlias getDescriptor(ProcessIdent ctxProc, NameIdent type, long lDesc) {
        DescriptorAlias desc = null;
        if (type == null) {
            desc = new RegularDescriptor(ctxProc, lDesc);
        } else if (type.equals(new FileIdent(null, 0L).getType())) {
            desc = new FileDescriptor(ctxProc, lDesc);
        }
        return desc;
    }
}
