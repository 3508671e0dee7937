/*
 * Maps a Windows capability name to a Capability through Capability.MAP_WINDOWS; unknown names go
 * to Misc.FAIL.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.Capability;

public class _Capability
{
	public static Capability ConvertFrom(String PB)
	{
		Capability CAP = Capability.MAP_WINDOWS.get(PB);
		if (CAP == null)
			Misc.FAIL("Unrecognized capability '%s'", PB);
		return CAP;
	}
}
