/*
 * Second level of the resource converter tree: turns a communication message into a socket or
 * channel identity and routes actions on those identities to the matching converter. The message
 * branch and the identity branch mirror each other, so adding a kind means extending both.
 * CompatibilityFix only forwards to Resource, which hands off to _Object.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication;

import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.Channel;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Communication;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.ChannelIdent;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Communication {
	
	
	public static CommIdent ConvertFrom (HostIdent host,PB2Communication PB) 
	{
		CommIdent retIdent 	= null;

		// Socket is checked before channel; a message with neither reaches FAIL and retIdent stays
		// null.
		if( PB.hasSocket() )
			retIdent			= Socket.ConvertFrom(host,PB.getSocket());
		
		else if( PB.hasChannel())	
			retIdent 	= Channel.ConvertFrom(host,PB.getChannel()); 
		
		else 
			FAIL("Unrecognized communication: %s",PB);
		
		return retIdent;
	}
	
	public static HighLevelEvent Action (EntityIdent who,
			TimedSeqIdent when, CommIdent target, PB2Action what) 
	{
		HighLevelEvent event = null;
		
		// Dispatch is on the runtime identity type, so the SocketIdent or ChannelIdent built by
		// ConvertFrom decides the route; a null target falls to FAIL.
		if( target instanceof SocketIdent )
			event	= Socket.Action(who,when,(SocketIdent)target,what);
		
		else if( target instanceof ChannelIdent)
			event	= Channel.Action(who,when,(ChannelIdent)target,what);
		
		else 
			FAIL("Action for unrecognized communication: %s",target);
		
		return event;
	}
	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return Resource.CompatibilityFix(hostState,event);
	}

}
