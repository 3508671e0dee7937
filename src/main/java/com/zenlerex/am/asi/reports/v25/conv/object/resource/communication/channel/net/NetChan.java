/*
 * Dispatches network channels to the right converter. A message becomes an identity through the
 * IPv4 or IPv6 converter, depending on which variant it carries, and actions are forwarded only
 * for internet channel targets. Compatibility fixes are handed on to Channel.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.net;

import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.Channel;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.NetChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class NetChan
{
    /**
     * The variants are tested in the order IPv4, IPv6, other. The other variant and a message with
     * none set both go to Misc.FAIL, and null is returned if that does not throw.
     */
    public static INetChanIdent ConvertFrom(HostIdent host, pb2message.PB2NetworkChannel PB)
    {
        if (PB.hasInet4())
            return INetChan.ConvertFrom(host, PB.getInet4());
        else if (PB.hasInet6())
            return INetChan.ConvertFrom(host, PB.getInet6());
        else if (PB.hasOther())
            Misc.FAIL("[Unimplemented] Convert other entity: %s", PB.getOther());
        else
            Misc.FAIL("Unrecognized net channel: %s", PB);
        return null;
    }

    public static HighLevelEvent Action(EntityIdent who,
            TimedSeqIdent when, NetChanIdent target, pb2message.PB2Action what)
    {
        HighLevelEvent event = null;

        // Any target that is not an internet channel identity goes to Misc.FAIL and leaves event
        // null.
        if (target instanceof INetChanIdent)
            event = INetChan.Action(who, when, (INetChanIdent) target, what);
        else
            Misc.FAIL("Action for unrecognized net channel: %s", target);

        return event;
    }

    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
    {
        return Channel.CompatibilityFix(hostState, event);
    }
}
