/*
 * Records a process opening an object. The constructor wraps the same source, thread, target,
 * descriptor, rights, supplementary data, failure code and timestamp in an ObjectOpen, with null
 * as its fifth argument.
 */
package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * An event implying the opening of some StorageObject regardless of file type
 * on the part of a process.
 */
public class ProcessOpen extends Process_Event {
    public ProcessOpen(EntityIdent src, ThreadIdent thread, ProcessIdent target, 
            DescriptorAlias desc, AccessRightSet arSet,
            String suppData, long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
        ObjectOpen objOpen = new ObjectOpen(src, thread, target, desc, null, 
                arSet, suppData, failCode, timestamp);
        // Added as an after event, so this process event is handled ahead of the generic open.
        addAfterEvents(objOpen);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
