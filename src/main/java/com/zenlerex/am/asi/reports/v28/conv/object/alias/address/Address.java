/*
 * Converts a protobuf address into an address alias and routes operations on it, one level below
 * Alias. Only path-name addresses are handled. Conversion goes to PathName when the pathname field
 * is set, and actions go to PathName when the target is a PathNameAddress. An other address, or
 * one with neither field, is reported as a failure. Compatibility fixes pass up to Alias.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.alias.address;

import com.zenlerex.am.asi.reports.v28.conv.object.alias.Alias;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * 
 * 
 * Addresses
 * 
 *
 */
public class Address {

	/**
	 * Convert Address
	 */
	public static AddressAlias ConvertFrom(HostIdent host, pb2message.PB2Address PB)
	{
		if (PB.hasPathname()) {
			return PathName.ConvertFrom(host, PB.getPathname());
		} else if (PB.hasOther()) {
			Misc.FAIL("[Unimplemented] Convert other address: %s", PB.getOther());
		} else {
			Misc.FAIL("Unrecognized address: %s", PB);
		}

		return(null);
	}

	

	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AddressAlias target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;

		if (target instanceof PathNameAddress) {
			// The target is passed uncast as an AddressAlias, which matches the parameter type of
			// PathName.Action.
			event = PathName.Action(who, when, target, op);
		} else {
			Misc.FAIL("Action for unrecognized address: %s", target);
		}

		return event;
	}

	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		return Alias.CompatibilityFix(hostState, event);
	}
}
