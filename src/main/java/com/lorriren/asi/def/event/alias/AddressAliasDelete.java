/*
 * Models deleting an address alias as a high-level event whose only effect is destroying the alias
 * object.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * This class defines the event type of deleting an address alias.
 */
public class AddressAliasDelete extends AddressAlias_Event {

    public AddressAliasDelete(EntityIdent src, ThreadIdent thread, AddressAlias alias,String suppData, long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);

        ObjectDestroy objDes = new ObjectDestroy(this, alias);
        // Registered as a remove event, like AccountRemove, rather than as an update.
        addRemoveEvent(objDes);
    }

    @Override
    public void generateGraph(HostState hostState) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
