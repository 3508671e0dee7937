/*
 * Routes host-channel messages and identities to the anonymous-channel or named-channel
 * converters. AnonChan and NameChan each call this class's CompatibilityFix, and it forwards
 * events to Channel.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.host;

import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.Channel;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostChanIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class HostChan {

    /**
     * An anonymous part takes precedence over a name part, since it is tested first. If neither is
     * set, Misc.FAIL is called and null follows.
     */
    public static HostChanIdent ConvertFrom(HostIdent host, pb2message.PB2HostChannel PB) {
        if(PB.hasAnon()) {
            return AnonChan.ConvertFrom(host, PB.getAnon());
        }
        
        if(PB.hasName()) {
            return NameChan.ConvertFrom(host, PB.getName());
        }
        
        Misc.FAIL("Unrecognized host channel: %s", PB);
        return null;
    }

    
    /**
     * AnonChanIdent is routed to AnonChan and NameChanIdent to NameChan. Any other HostChanIdent
     * fails and leaves event null. Both target handlers currently reach Misc.FAIL for every
     * action.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, HostChanIdent target, pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        
        if (target instanceof AnonChanIdent) {
            event = AnonChan.Action(who, when, (AnonChanIdent) target, op);
        } 
        
        else if (target instanceof NameChanIdent) {
            event = NameChan.Action(who, when, (NameChanIdent) target, op);
        } 
        
        else {
            Misc.FAIL("Action for unrecognized net channel: %s", target);
        }
        
        return event;
    }


    /**
     * The host-channel level makes no changes of its own.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        return Channel.CompatibilityFix(hostState, event);
    }

}
