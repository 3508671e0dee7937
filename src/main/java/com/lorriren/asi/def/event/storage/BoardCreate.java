/*
 * Models the creation of a board. Once the base event is set up, one ObjectCreate naming the board
 * is queued as an update event, so the creation travels with this event rather than being applied
 * here.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class BoardCreate extends Board_Event {

    public BoardCreate(EntityIdent src, ThreadIdent thread, BoardIdent board, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        ObjectCreate objCrt = new ObjectCreate(this, board);
        addUpdateEvent(objCrt);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
