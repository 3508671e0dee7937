/*
 * Models a board being opened through a descriptor. The constructor builds a full ObjectOpen event
 * from the same arguments and queues it as an after-event, so the opening is handled as its own
 * event following this one.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class BoardOpen extends Board_Event {

    public BoardOpen(EntityIdent src, ThreadIdent thread, BoardIdent board, DescriptorAlias desc,
                      AccessRightSet arSet, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        // No address alias is supplied here. Unlike FileOpen, a null desc is forwarded unchanged
        // rather than replaced by an implicit descriptor.
        ObjectOpen objOpen = new ObjectOpen(src, thread, board,
                                           desc, null, arSet, suppData, failCode, timestamp);
        addAfterEvent(objOpen);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
