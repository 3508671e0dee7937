/*
 * Models creating an address alias as a high-level event with two update steps in order: creating
 * the alias object, then binding it to the alias it refers to.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.CtrlAddressableAlias;
import com.lorriren.asi.def.event.CtrlAlias;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class defines the event type of creating a new address alias,
 * together with the alias it refers to.
 */
public class AddressAliasCreate extends AddressAlias_Event {

    public AddressAliasCreate(EntityIdent src, ThreadIdent thread, AddressAlias alias, AddressAlias refer, String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);

        ObjectCreate objCrt = new ObjectCreate(this, alias);
        
        // The first identity slot is null here. AccountAdd does the opposite, filling that slot
        // with the account and leaving the referred alias null.
        CtrlAlias ctrlAlias = new CtrlAddressableAlias(this, null, alias, refer);
        
        addUpdateEvents(objCrt, ctrlAlias);
    }
    
    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
