/*
 * Routes communication messages and identities to either the socket or the channel converter. Its
 * CompatibilityFix is a middle link: socket and channel fixes call it, and it calls
 * Resource.CompatibilityFix without changing the event.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication;

import com.zenlerex.am.asi.reports.v28.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.Channel;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.ChannelIdent;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Communication {
   
    /**
     * The socket part is tested first. A message with both socket and channel set is treated as a
     * socket.
     */
    public static CommIdent ConvertFrom(HostIdent host, pb2message.PB2Communication PB) {
        if (PB.hasSocket()) {
            return Socket.ConvertFrom(host, PB.getSocket());
        }
        
        if (PB.hasChannel()) {
            return Channel.ConvertFrom(host, PB.getChannel());
        }
        
        // A message with neither part set is reported through Misc.FAIL. The trailing null is only
        // reached if that call returns.
        Misc.FAIL("Unrecognized communication: %s", PB);
        return null;
    }

    
    /**
     * The identity's subtype picks the handler: SocketIdent goes to Socket and ChannelIdent goes
     * to Channel. Any other CommIdent fails, and the method returns null.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, CommIdent target, pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        
        if (target instanceof SocketIdent) {
            event = Socket.Action(who, when, (SocketIdent) target, op);
        } 
        
        else if (target instanceof ChannelIdent) {
            event = Channel.Action(who, when, (ChannelIdent) target, op);
        } 
        
        else {
            Misc.FAIL("Action for unrecognized communication: %s", target);
        }
        
        return event;
    }
    
    
    /**
     * This level adds no changes and passes the event up to the resource-level fix.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // No changes
        return Resource.CompatibilityFix(hostState, event);
    }

}
