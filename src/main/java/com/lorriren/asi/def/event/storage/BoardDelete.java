/*
 * Models the deletion of a board. The constructor sets up the base event and queues one
 * ObjectDestroy for the board through the remove list, not the update list that create and access
 * events use.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class BoardDelete extends Board_Event {

    public BoardDelete(EntityIdent src, ThreadIdent thread, BoardIdent board, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        ObjectDestroy objDes = new ObjectDestroy(this, board);
        addRemoveEvent(objDes);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
