/*
 * Converts a protobuf alias into an alias identity and routes operations on an alias to the class
 * that handles its kind. ConvertFrom chooses Address or Descriptor by which field the message
 * carries, and checks the address field first. Action chooses by the runtime type of an already
 * converted alias, so its target is expected to come from ConvertFrom. CompatibilityFix hands
 * events to the object-level fix, and Descriptor and Address pass their own fixes up to it.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.alias;

import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.AliasIdent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * 
 * 
 * Object Aliases
 * 
 *
 */
public class Alias {

	/**
	 * Convert Alias
	 */
	public static AliasIdent ConvertFrom(HostIdent host, pb2message.PB2Alias PB)
	{
		if (PB.hasAddress()) {
			return Address.ConvertFrom(host, PB.getAddress());
		} else if (PB.hasDesc()) {
			return Descriptor.ConvertFrom(host, PB.getDesc());
		} else {
			// When neither field is set, a failure is reported, and the null return below is
			// reached only if Misc.FAIL returns.
			Misc.FAIL("Unrecognized alias: %s", PB);
		}
		return(null);
	}
	


	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AliasIdent target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;

		if (target instanceof AddressAlias) {
			event = Address.Action(who, when, (AddressAlias) target, op);
		} else if (target instanceof DescriptorAlias) {
			event = Descriptor.Action(who, when, (DescriptorAlias) target, op);
		} else {
			Misc.FAIL("Action for unrecognized alias: %s", target);
		}

		return event;
	}

	

	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		return _Object.CompatibilityFix(hostState, event);
	}
}
