/*
 * Represents changing the access rights held through a process descriptor. The constructor keeps
 * the descriptor and registers an access-right control event built from it, the event source, the
 * rights and the operation. checkError then confirms against the host state that the source
 * process's descriptor exists and refers to an object.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.CtrlAccessRight;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.identity.AROperation;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

/**
 * This class is used to represent an descriptor access right operation.
 * This changes the access rights of an descriptor. (descriptor serves as alias)
 */
public class DescriptorAccessRight extends Descriptor_Event {

    /**
     * Kept so checkError can look up this descriptor's state in the source process.
     */
    DescriptorAlias desc;

    public DescriptorAccessRight(EntityIdent src, ThreadIdent thread,
            DescriptorAlias alias, AccessRightSet arSet, AROperation op,
            String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);

        desc = alias;
        
        // The source is passed alongside the alias, so the control event receives both the
        // descriptor and the entity issuing the change.
        CtrlAccessRight ctrlAR = new CtrlAccessRight(this, alias, src, arSet, op);
        addUpdateEvent(ctrlAR);
    }


    @Override
    public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {

        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;

        // A source that is not a process is not checked and always yields NO_ERROR.
        if (evtSrc instanceof ProcessIdent) {
            ProcessIdent src = (ProcessIdent) evtSrc;

            ProcessState procState = hostState.getProcessState(src);
            DescriptorState descState = procState.getDescriptorState(desc);

            // A missing descriptor, or one that refers to no object, marks the event
            // ERROR_NOT_FIXED and writes a line to standard error.
            if (descState == null || descState.getReferencedObject() == null) {

                System.err.println("DescriptorAccessRight failed to find the existing obj");
                errorStatus = ErrorStatus.ERROR_NOT_FIXED;
            }            
        }
        return errorStatus;
    }
    
    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
