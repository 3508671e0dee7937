/*
 * Models creating an account as one high-level event that bundles three update steps: creating the
 * account object, binding an addressable name alias to it, and adding the given capabilities with
 * CAP_ADD. All three are built from the same account identity and handed over together in that
 * order in a single addUpdateEvents call.
 */
package com.lorriren.asi.def.event.account;

import com.lorriren.asi.def.event.CtrlAddressableAlias;
import com.lorriren.asi.def.event.CtrlAlias;
import com.lorriren.asi.def.event.CtrlCapability;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.AccountName;
import com.lorriren.asi.def.identity.CAPOperation;
import com.lorriren.asi.def.identity.CapabilitySet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class is used to add a new account.
 *
 * 1) Creates the account object.
 * 2) Adds an addressable alias with the account name.
 * 3) Adds the given capabilities to the account.
 */
public class AccountAdd extends Account_Event {

    public AccountAdd(EntityIdent src, ThreadIdent thread, AccountIdent account,
            String name, CapabilitySet capSet, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        ObjectCreate objCrt = new ObjectCreate(this, account);

        // The name is built in the account's own host context. The last argument, which
        // AddressAliasCreate fills with the referred alias, is null here.
        CtrlAlias ctrlAlias = new CtrlAddressableAlias(this, account,
                new AccountName(account.getHostContext(), name),
                null);

        CtrlCapability ctrlCap = new CtrlCapability(this, account, capSet, CAPOperation.CAP_ADD);

        addUpdateEvents(objCrt, ctrlAlias, ctrlCap);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
