/*
 * Abstract base for address alias events; it adds nothing to Alias_Event and only passes its
 * constructor arguments up.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class AddressAlias_Event extends Alias_Event {

    public AddressAlias_Event(EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
    }
}
