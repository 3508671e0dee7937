/*
 * Handles the descriptor-alias branch of alias conversion. Conversion and action routing both call
 * Misc.FAIL and return null, while CompatibilityFix passes the event up to Alias, which forwards
 * it to the object-level fix.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.alias;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Descriptor {
	public static DescriptorAlias ConvertFrom(HostIdent host, pb2message.PB2ObjDesc PB){
		Misc.FAIL("[Unimplemented] Should not have descriptor");
		return null;
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, DescriptorAlias target, pb2message.PB2Action what){
		Misc.FAIL("[Unimplemented] Should not have actions for descriptior");
		return null;
	}
	
	/**
	 * Delegates upward, so descriptor events get the same fix as every other alias kind.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return Alias.CompatibilityFix(hostState, event);
	}
}
