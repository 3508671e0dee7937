/*
 * Models the deletion of a file. The constructor sets up the file event and queues one
 * ObjectDestroy for the file through the remove list rather than the update list.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileDelete extends File_Event {

    public FileDelete(EntityIdent src, ThreadIdent thread, FileIdent file, String suppData, long failCode, long timestamp) {
        super(file, src, thread, timestamp, failCode, suppData);
        ObjectDestroy objDes = new ObjectDestroy(this, file);
        addRemoveEvent(objDes);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
