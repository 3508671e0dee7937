/*
 * Models a file being opened. Each constructor settles on a descriptor and queues a full
 * ObjectOpen event as an after-event rather than as an update. The first constructor uses the
 * given descriptor or, when none is given, builds an ImplicitDescriptor from the process behind
 * the source. The second constructor always builds one from an explicit process and records no
 * failure. Graphing adds no edge; on Windows it only marks the event collapsable.
 */
package com.lorriren.asi.def.event.storage;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ImplicitDescriptor;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileOpen extends File_Event {
    
    public FileOpen(EntityIdent src, ThreadIdent thread, FileIdent file,
                    DescriptorAlias desc, AddressAlias alias, AccessRightSet arSet, 
                    String suppData, long failCode, long timestamp) {
        super(file, src, thread, timestamp, failCode, suppData);
        if(desc == null) {
            // No descriptor given: derive an implicit one from the owning process
            ProcessIdent ctxProc = null;
            if(src instanceof ProcessIdent) {
                ctxProc = (ProcessIdent)src;
            }
            else if(src instanceof ThreadIdent) {
                // For a thread source the process comes from its context, and the cast requires
                // that context to be a ProcessIdent.
                ctxProc = (ProcessIdent)src.getContext();
            }
            else {
                // Any other kind of source is reported through Misc.FAIL.
                Misc.FAIL("Unsupported file open initiator '%s'", src.toString());            
            }
            desc = new ImplicitDescriptor(ctxProc, file);
        }
        ObjectOpen objOpen = new ObjectOpen(src, thread, file,
                                            desc, alias, arSet, suppData, failCode, timestamp);
        addAfterEvent(objOpen);
    }

    /**
     * Variant for an opening whose process is already known. The failure code is fixed at 0 for
     * both this event and its ObjectOpen, and no descriptor argument is accepted.
     */
    public FileOpen(EntityIdent src, ThreadIdent thread, FileIdent file, ProcessIdent ctxProc,
                            AddressAlias alias, AccessRightSet arSet, String suppData, long timestamp) {
        super(file, src, thread, timestamp, 0, suppData);
        ImplicitDescriptor desc = new ImplicitDescriptor(ctxProc, file);
        ObjectOpen objOpen = new ObjectOpen(src, thread, file,
                                            desc, alias, arSet, suppData, 0, timestamp);
        addAfterEvent(objOpen);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(evtSrc.getIdNumber()).append("] ");
        sb.append("FileOpen");
        return sb.toString();
    }
    
    @Override
    public void generateGraph(HostState hostState) {
        // Linux leaves the event as it is, Windows sets the inherited Collapsable flag, and any
        // other OS type goes to Misc.FAIL.
        switch(hostState.getOSType()) {
            case LINUX: {
                break;
            }
            case WINDOWS: {
                Collapsable = true;
                break;
            }
            default: {
                Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
                break;
            }
        }
    }
}
