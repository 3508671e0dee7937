/*
 * Maps one capability name to its Capability through the Windows lookup table; names not in the
 * table go to Misc.FAIL.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.Capability;

public class _Capability {

	public static Capability ConvertFrom(
			String PB )
	{
		Capability CAP = Capability.MAP_WINDOWS.get(PB);
		if ( CAP == null )
			Misc.FAIL( "Unrecognized capability '%s'", PB );

		return CAP;
	}
}
