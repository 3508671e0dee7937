/*
 * Abstract base for file events. It keeps the identity of the target file, and its error check
 * makes sure the host state knows that file. On Windows, a file with no registered state gets a
 * new FileNode and ObjectState registered under its identity. Linux does nothing, and any other OS
 * type goes to Misc.FAIL.
 */
package com.lorriren.asi.def.event.storage;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

public abstract class File_Event extends Storage_Event {

    /**
     * The target file, public and final; subclasses such as FileOwnership read it directly.
     */
    public final FileIdent fileIdent;
    
    public File_Event(FileIdent file, EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
        fileIdent = file;
    }
    
    @Override
    public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
        // This value is never reassigned, so any return is NO_ERROR; the check acts only through
        // the state it registers.
        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
        switch(hostState.getOSType()) {
            case LINUX: {
                break;
            }
            case WINDOWS: {
                // Register a state for the file if none is known yet
                ObjectState objectState = hostState.getObjectState(fileIdent);
                // Checking first keeps an already registered state, with its node, instead of
                // replacing it.
                if(objectState == null) {
                    FileNode fNode = new FileNode(fileIdent, hostState);
                    objectState = new ObjectState(fileIdent, fNode);
                    hostState.registerState(fileIdent, objectState);
                }
                break;
            }
            default: {
                Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
                break;
            }
        }
        return errorStatus;
    }
}
