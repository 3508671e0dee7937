/*
 * Maps a Windows access-right name to an AccessRight through AccessRight.MAP_WINDOWS.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessRight;

public class _AccessRight
{
	public static AccessRight ConvertFrom(String PB)
	{
		AccessRight AR = AccessRight.MAP_WINDOWS.get(PB);
		// A name missing from the map goes to Misc.FAIL.
		if (AR == null)
			Misc.FAIL("Unrecognized access right '%s'", PB);
		return AR;
	}
}
