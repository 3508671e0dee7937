/*
 * Builds a CapabilitySet by converting each named item through _Capability.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.CapabilitySet;

public class _CapabilitySet
{
	public static CapabilitySet ConvertFrom(pb2message.PB2CapabilitySet PB)
	{
		// Names FilteredEventException, which WindowsASIEventProcessor.handle counts as a filtered
		// event instead of an error.
		if (PB.hasSpecial())
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Unimplemented feature");

		CapabilitySet CAPs = new CapabilitySet();
		for (String iPB : PB.getItemList())
			CAPs.add(_Capability.ConvertFrom(iPB));

		return CAPs;
	}
}
