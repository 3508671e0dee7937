/*
 * Models deleting an existing account as a high-level event whose only effect is destroying the
 * account object.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class is used to remove an existing account.
 */
public class AccountRemove extends Account_Event {

    public AccountRemove(EntityIdent src, ThreadIdent thread, AccountIdent account,
            String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        ObjectDestroy objDes = new ObjectDestroy(this, account);
        // Registered through addRemoveEvent rather than addUpdateEvent, as every ObjectDestroy in
        // these events is.
        addRemoveEvent(objDes);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
