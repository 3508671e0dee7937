/*
 * Turns a protobuf alias message into an alias identity, and routes actions on an alias to the
 * handler for its concrete kind. ConvertFrom chooses by which field the message carries. Action
 * chooses by the runtime class of the already converted target, so the two must agree on the kind.
 * CompatibilityFix for every alias kind ends here and forwards to the shared object-level fix.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.alias;

import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.AliasIdent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Alias {
	public static AliasIdent ConvertFrom(HostIdent host, pb2message.PB2Alias PB){
		// Address is tested first, so a message carrying both fields converts as an address. With
		// neither field set, Misc.FAIL is called, and null is returned if that call returns.
		if(PB.hasAddress())
			return Address.ConvertFrom(host, PB.getAddress());
		else if(PB.hasDesc())
			return Descriptor.ConvertFrom(host, PB.getDesc());
		else {
			Misc.FAIL("Unrecognized alias: %s", PB);
		}
		return null;
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AliasIdent target, pb2message.PB2Action what){
		HighLevelEvent Event = null;
		
		if(target instanceof AddressAlias){
			Event = Address.Action(who, when, (AddressAlias)target, what);
		} else if(target instanceof DescriptorAlias){
			Event = Descriptor.Action(who, when, (DescriptorAlias)target, what);
		} else {
			Misc.FAIL("Action for unrecognized alias: %s", target);
		}
		
		return Event;
	}
	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return _Object.CompatibilityFix(hostState, event);
	}
}
