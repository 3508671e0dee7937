/*
 * Middle of the host-channel branch: ConvertFrom turns a host-channel message into an anonymous
 * identity built from a numeric id or a named identity built from a path name, and Action routes
 * by whether the identity is an AnonChanIdent or a NameChanIdent. Channel calls it for host
 * channels, and AnonChan and NameChan route their CompatibilityFix through here up to Channel.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.host;

import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.Channel;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2HostChannel;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostChanIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class HostChan {
	
	public static HostChanIdent ConvertFrom (HostIdent host,PB2HostChannel PB) 
	{
		HostChanIdent retIdent 	= null;

		// Anon is tested first, so a message with both sub-messages yields an AnonChanIdent; with
		// neither, FAIL runs and null remains.
		if( PB.hasAnon() )					
			retIdent 	= AnonChan.ConvertFrom(host,PB.getAnon());
		
		else if( PB.hasName())			
			retIdent 	= NameChan.ConvertFrom(host,PB.getName());
		
		else 
			FAIL("Unrecognized host channel: %s",PB);
		
		return retIdent;
	}

	public static HighLevelEvent Action (EntityIdent who,
			TimedSeqIdent when, HostChanIdent target, PB2Action what) 
	{
		HighLevelEvent event = null;
		
		// A null target or an unlisted HostChanIdent subtype reaches FAIL.
		if( target instanceof AnonChanIdent )
			event	= AnonChan.Action(who,when,(AnonChanIdent)target,what);
		
		else if( target instanceof NameChanIdent)
			event	= NameChan.Action(who,when,(NameChanIdent)target,what);
		
		else 
			FAIL("Action for unrecognized net channel: %s",target);
		
		return event;
	}

	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return Channel.CompatibilityFix(hostState,event);
	}

}
