/*
 * Splits communication channels into host-local and network kinds: ConvertFrom picks HostChan or
 * NetChan by which sub-message is present, and Action picks the same pair by the identity's
 * runtime type. Communication calls both methods once it has decided the input is a channel.
 * CompatibilityFix forwards to Communication, which continues up to Resource and _Object.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel;

import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.Communication;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.host.HostChan;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.net.NetChan;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2CommChannel;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.ChannelIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostChanIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NetChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Channel {
	
	public static ChannelIdent ConvertFrom (HostIdent host,PB2CommChannel PB) 
	{
		ChannelIdent retIdent 	= null;

		// Host channel wins when both sub-messages are set; with neither, FAIL is called and null
		// stays the result.
		if( PB.hasHostchan() )				
			retIdent 	= HostChan.ConvertFrom(host,PB.getHostchan());
		
		else if( PB.hasNetchan())		
			retIdent 	= NetChan.ConvertFrom(host,PB.getNetchan());
		
		else 
			FAIL("Unrecognized channel: %s",PB);
		
		return retIdent;
	}

	public static HighLevelEvent Action (EntityIdent who,
			TimedSeqIdent when, ChannelIdent target, PB2Action what) 
	{
		HighLevelEvent event = null;
		
		// HostChanIdent is tested before NetChanIdent; a null target or any other ChannelIdent
		// subtype ends in FAIL.
		if( target instanceof HostChanIdent )
			event	= HostChan.Action(who,when,(HostChanIdent)target,what);
		
		else if( target instanceof NetChanIdent)
			event	= NetChan.Action(who,when,(NetChanIdent)target,what);
		
		else 
			FAIL("Action for unrecognized communication: %s",target);
		
		return event;
	}
	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return Communication.CompatibilityFix(hostState,event);
	}

}
