/*
 * Entry point for network channels. ConvertFrom picks the IPv4 or IPv6 converter in INetChan by
 * the variant the record holds. Action routes operations on INet channel identities to
 * INetChan.Action and fails for any other channel kind.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.net;

import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.Channel;
import com.zenlerex.am.asi.reports.v28.pb2message;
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
	public static INetChanIdent ConvertFrom(HostIdent host, pb2message.PB2NetworkChannel PB)
	{
		// inet4 is checked first, so a record with both variants set converts as IPv4. The other
		// variant is not converted.
		if(PB.hasInet4()) return(INetChan.ConvertFrom(host, PB.getInet4()));
		else if(PB.hasInet6()) return(INetChan.ConvertFrom(host, PB.getInet6()));
		else if(PB.hasOther()) Misc.FAIL("[Unimplemented] Convert other entity: %s", PB.getOther());
		else Misc.FAIL("Unrecognized net channel: %s", PB);
		return(null);
	}

	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, NetChanIdent target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;
		// Only INetChanIdent targets have a handler; any other NetChanIdent goes to Misc.FAIL.
		if(target instanceof INetChanIdent) event = INetChan.Action(who, when, (INetChanIdent)target, op);
		else Misc.FAIL("Action for unrecognized net channel: %s", target);
		return(event);
	}

	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		// Adjustments are left entirely to Channel.
		return(Channel.CompatibilityFix(hostState, event));
	}
}
