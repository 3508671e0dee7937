/*
 * Models a change of a file's owner and group. The constructor queues one CtrlOwnership update,
 * graph generation adds nothing, and getFileIdent returns the file this event targets.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlOwnership;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileOwnership extends File_Event {

    public FileOwnership(EntityIdent src, ThreadIdent thread, FileIdent file, AccountIdent owner, 
                         AccountIdent group, String suppData, long failCode, long timestamp) {
        super(file, src, thread, timestamp, failCode, suppData);
        // Nothing here checks owner or group; both are passed to the single update exactly as
        // given.
        CtrlOwnership ctrlOwn = new CtrlOwnership(this, file, owner, group);
        addUpdateEvent(ctrlOwn);
    }

    @Override
    public void generateGraph(HostState hostState) {
    }

    public FileIdent getFileIdent() {
        return fileIdent;
    }
}
