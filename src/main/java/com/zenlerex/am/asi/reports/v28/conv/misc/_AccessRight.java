/*
 * Maps one access-right name to its AccessRight through the Windows lookup table, sending any name
 * absent from the table to Misc.FAIL.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessRight;

public class _AccessRight {

	public static AccessRight ConvertFrom(
			String PB )
	{
		AccessRight AR = AccessRight.MAP_WINDOWS.get(PB);
		if ( AR == null )
			Misc.FAIL( "Unrecognized access right '%s'", PB );
		
		return AR;
	}

}
