/*
 * Leaf converter that Communication selects for socket messages and SocketIdent targets. Its
 * CompatibilityFix passes the event up through Communication and Resource to _Object, the same
 * path the other communication converters end on.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication;

import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2SocketIdent;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Socket {
	
	
	public static SocketIdent ConvertFrom (HostIdent host,PB2SocketIdent PB) 
	{
		FAIL("Unimplemented feature");
		return null;
	}
	
	public static HighLevelEvent Action (EntityIdent who,
			TimedSeqIdent when, SocketIdent target, PB2Action what) 
	{
		FAIL("Unimplemented feature");
		return null;
	}

	/**
	 * Returns whatever _Object.CompatibilityFix produces for this host state and event, unchanged
	 * by the layers in between.
	 */
	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return Communication.CompatibilityFix(hostState,event);
	}
}
