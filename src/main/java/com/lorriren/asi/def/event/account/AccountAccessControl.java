/*
 * Records an account "set properties" style operation as a high-level event that carries one
 * access-control update. The update pairs the account with an access-control list and the
 * operation applied to it.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class is used to handle account "set properties" alike operations.
 */
public class AccountAccessControl extends Account_Event {

    public AccountAccessControl(EntityIdent src, ThreadIdent thread, AccountIdent account, AccessControlList acl,
            ACLOperation op, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        // Passing this ties the ACL change to this event. It is registered with addUpdateEvent,
        // not as a remove or after event.
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, account, acl, op);
        addUpdateEvent(ctrlACL);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
