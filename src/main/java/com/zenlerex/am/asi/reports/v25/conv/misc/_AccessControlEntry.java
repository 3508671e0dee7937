/*
 * Converts a protobuf access control entry by passing every input to Misc.FAIL; the null return is
 * reached only if Misc.FAIL returns.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessControlEntry;

public class _AccessControlEntry
{
	public static AccessControlEntry ConvertFrom(pb2message.PB2AccessControlEntry PB)
	{
		Misc.FAIL("Unimplemented feature");
		return null;
	}
}
