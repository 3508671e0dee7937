/*
 * Records a change to an account's metadata strings as a high-level event holding one update: a
 * meta-string control event for the account that carries the given MetaStrings map.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.CtrlMetaAccessStrings;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class AccountMetaString extends Account_Event {

    public AccountMetaString(EntityIdent src, ThreadIdent thread, AccountIdent account,
            MetaStrings map, String suppData, long failCode,
            long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        // The slot after the account is null, as in AccountAffinity, and the map is the only
        // payload.
        CtrlMetaAccessStrings ctrlMetaStr = new CtrlMetaAccessStrings(this, account, null, map);
        addUpdateEvent(ctrlMetaStr);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
