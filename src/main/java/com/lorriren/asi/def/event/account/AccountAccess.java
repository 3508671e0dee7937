package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class is used to handle account "get properties" alike operations.
 *
 * It uses CtrlAccess to record the access right, amount and duration.
 */
public class AccountAccess extends Account_Event {

    /**
     * Records one access by the source thread to the account as a single CtrlAccess update
     * sub-event. The right, amount and duration are passed through as given.
     */
    public AccountAccess(EntityIdent src, ThreadIdent thread, AccountIdent account, AccessRight right,
            long amount, int duration, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        CtrlAccess ctrlAcc = new CtrlAccess(this, account, right, amount, duration);
        addUpdateEvent(ctrlAcc);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
