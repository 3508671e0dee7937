/*
 * Represents opening a descriptor to an account by delegating to a generic ObjectOpen event rather
 * than building a control event of its own.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class is used to represent opening a descriptor to an account.
 */
public class AccountOpen extends Account_Event {
    
    public AccountOpen(EntityIdent src, ThreadIdent thread, AccountIdent account,
            DescriptorAlias desc, AccessRightSet arSet,
            String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);

        // The ObjectOpen is built from this event's own source, thread, supplementary data, fail
        // code and timestamp. It is queued with addAfterEvent instead of addUpdateEvent, and
        // DescriptorClone leaves the same null argument slot empty.
        ObjectOpen objOpen = new ObjectOpen(src, thread, account, desc, null, arSet, suppData, failCode, timestamp);
        addAfterEvent(objOpen);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
