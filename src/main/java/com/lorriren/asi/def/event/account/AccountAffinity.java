/*
 * Wraps an account affinity change as a high-level event holding one update: a meta-identity
 * control event built from the account and the given affinity operations.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.AccountAffinityOps;
import com.lorriren.asi.def.event.CtrlMetaAccessIdents;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class AccountAffinity extends Account_Event {

    public AccountAffinity(EntityIdent src, ThreadIdent thread, AccountIdent account,
            AccountAffinityOps affinityOps, String suppData, long failCode,
            long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        // The slot after the account is null, as in AccountMetaString, and the affinity operations
        // are the only payload.
        CtrlMetaAccessIdents ctrlMetaIdents = new CtrlMetaAccessIdents(this, account, null, affinityOps);
        addUpdateEvent(ctrlMetaIdents);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
