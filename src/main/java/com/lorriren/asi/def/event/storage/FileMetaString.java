/*
 * Records metadata strings attached to a file. The constructor sets up the file event and queues
 * one CtrlMetaAccessStrings update that carries the given MetaStrings map.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlMetaAccessStrings;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class FileMetaString extends File_Event {

    public FileMetaString(EntityIdent src, ThreadIdent thread, FileIdent file,
                          MetaStrings map, String suppData, long failCode, long timestamp) {
        super(file, src, thread, timestamp, failCode, suppData);
        // The third argument is passed as null; only the map is supplied with this event.
        CtrlMetaAccessStrings ctrlMetaStr = new CtrlMetaAccessStrings(this, file, null, map);
        addUpdateEvent(ctrlMetaStr);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
