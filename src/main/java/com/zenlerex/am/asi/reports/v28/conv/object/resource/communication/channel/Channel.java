/*
 * Routes channel messages and identities to the host-channel or network-channel converters. Host
 * channels are tried before network channels. CompatibilityFix forwards events up to
 * Communication, so every channel subtype shares the chain Channel → Communication → Resource →
 * _Object.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel;

import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.Communication;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.host.HostChan;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.net.NetChan;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.ChannelIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostChanIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NetChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Channel {
    
    /**
     * The host-channel part wins when both parts are present, because it is checked first.
     */
    public static ChannelIdent ConvertFrom(HostIdent host, pb2message.PB2CommChannel PB) {
        if(PB.hasHostchan()) {
            return HostChan.ConvertFrom(host, PB.getHostchan());
        }
        
        if(PB.hasNetchan()) {
            return NetChan.ConvertFrom(host, PB.getNetchan());
        }
        
        // A channel with neither part set is reported, and null is returned if Misc.FAIL returns.
        Misc.FAIL("Unrecognized channel: %s", PB);
        return null;
    }

    
    /**
     * The identity's runtime subtype decides the route: HostChanIdent goes to HostChan and
     * NetChanIdent goes to NetChan. An identity of any other type fails and leaves event null.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, ChannelIdent target, pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        
        if (target instanceof HostChanIdent) {
            event = HostChan.Action(who, when, (HostChanIdent) target, op);
        } 
        
        else if (target instanceof NetChanIdent) {
            event = NetChan.Action(who, when, (NetChanIdent) target, op);
        } 
        
        else {
            Misc.FAIL("Action for unrecognized communication: %s", target);
        }
        
        return event;
    }

    
    /**
     * Host-channel and network-channel fixes both pass through here on their way to the
     * communication level.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // No changes
        return Communication.CompatibilityFix(hostState, event);
    }

}
