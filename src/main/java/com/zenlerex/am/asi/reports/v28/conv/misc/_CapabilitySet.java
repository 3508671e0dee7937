/*
 * Builds a CapabilitySet from the item names of a capability-set message, converting each one
 * through _Capability. Unlike the access-right set, a set special field is reported as
 * FilteredEventException, the same type ASIEvent uses for flagged events.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.CapabilitySet;

public class _CapabilitySet {

	public static CapabilitySet ConvertFrom(
			pb2message.PB2CapabilitySet PB ) {
			
		if (PB.hasSpecial())
			Misc.FAIL(  WindowsASIEventProcessor.FilteredEventException.class, "Unimplemented feature" );
		
		CapabilitySet CAPs = new CapabilitySet();
		for ( String iPB : PB.getItemList() )
			CAPs.add( _Capability.ConvertFrom(iPB));
		
		return CAPs;
	}
}
