/*
 * Records an access to a board by a source entity on a thread. The constructor passes timing,
 * failure code and supplementary data to the shared event base. It then queues one access-control
 * update that carries the right, the amount and the duration.
 */
package com.lorriren.asi.def.event.storage;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class BoardAccess extends Board_Event {

    public BoardAccess(EntityIdent src, ThreadIdent thread, BoardIdent board, AccessRight right,
                       long amount, int duration, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        // The update is given this event as its first argument, so it is built only after super()
        // has set up the base fields.
        CtrlAccess ctrlAcc = new CtrlAccess(this, board, right, amount, duration);
        addUpdateEvent(ctrlAcc);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
