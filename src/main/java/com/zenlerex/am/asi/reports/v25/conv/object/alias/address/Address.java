/*
 * Converts address messages into address aliases and routes actions on them, with path names as
 * the only kind that yields a result. The other-address field and unrecognised messages go to
 * Misc.FAIL. CompatibilityFix walks up to Alias.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.alias.address;

import com.zenlerex.am.asi.reports.v25.conv.object.alias.Alias;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Address {
	public static AddressAlias ConvertFrom(HostIdent host, pb2message.PB2Address PB){
		// Pathname is checked before other, so a message holding both converts as a path name.
		if(PB.hasPathname())
			return PathName.ConvertFrom(host, PB.getPathname());
		else if(PB.hasOther()){
			Misc.FAIL("[Unimplemented] Convert other address: %s", PB.getOther());
		}else {
			Misc.FAIL("Unrecognized address: %s", PB);
		}
		return null;
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AddressAlias target, pb2message.PB2Action what){
		HighLevelEvent Event = null;
		
		// The target is passed on uncast because PathName.Action takes the wider AddressAlias
		// type.
		if(target instanceof PathNameAddress){
			Event = PathName.Action(who, when, target, what);
		} else {
			Misc.FAIL("Action for unrecognized address: %s", target);
		}
		
		return Event;
	}

	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return Alias.CompatibilityFix(hostState, event);
	}
}
