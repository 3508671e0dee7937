/*
 * Routes resource protobuf messages and resource identities to the storage or communication
 * converters. Resource is the top of the resource CompatibilityFix chain and hands events on to
 * _Object unchanged.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource;

import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.Communication;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.storage.Storage;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ResourceIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Resource {

    /**
     * Storage is checked before communication, so a message that carries both is converted as
     * storage.
     */
    public static ResourceIdent ConvertFrom(HostIdent host, pb2message.PB2Resource PB) {
        if (PB.hasStorage()) {
            return Storage.ConvertFrom(host, PB.getStorage());
        }
        
        if(PB.hasCommunication()) {
            return Communication.ConvertFrom(host, PB.getCommunication());
        }
        
        // If neither part is present, the message is reported, and null is returned if Misc.FAIL
        // returns control.
        Misc.FAIL("Unrecognized resource: %s", PB);
        return null;
    }
   
    
    /**
     * Dispatch here depends on the runtime type of the identity, not on the message. An identity
     * that is neither storage nor communication fails and leaves event null.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, ResourceIdent target, pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        
        if (target instanceof StorageIdent) {
            event = Storage.Action(who, when, (StorageIdent) target, op);
        } 
        
        else if (target instanceof CommIdent) {
            event = Communication.Action(who, when, (CommIdent) target, op);
        } 
        
        else {
            Misc.FAIL("Action for unrecognized resource: %s", target);
        }
        
        return event;
    }

    /**
     * Communication and storage converters chain up to this method, so anything
     * _Object.CompatibilityFix does applies to all of them.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // No changes
        return _Object.CompatibilityFix(hostState, event);
    }
    
}
