/*
 * Wraps a capability change on an account as a high-level event with a single update: a capability
 * control event built from the account, the capability set and the caller-chosen operation.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.CtrlCapability;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.CAPOperation;
import com.lorriren.asi.def.identity.CapabilitySet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class is used to represent account operations that deal with capabilities of accounts,
 * addition, execution, and revoking capabilities. etc.
 */
public class AccountCapability extends Account_Event {

    public AccountCapability(EntityIdent src, ThreadIdent thread, AccountIdent account, CapabilitySet capSet,
            CAPOperation op, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        // AccountAdd always passes CAP_ADD, but here the operation comes from the caller, so this
        // one class covers adding, revoking and similar capability operations.
        CtrlCapability ctrlCap = new CtrlCapability(this, account, capSet, op);
        addUpdateEvent(ctrlCap);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
