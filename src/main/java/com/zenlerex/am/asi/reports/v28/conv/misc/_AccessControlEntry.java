/*
 * Holds the conversion point for a single access control entry message; its body calls Misc.FAIL
 * and returns null.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessControlEntry;

public class _AccessControlEntry {
	
	public static AccessControlEntry ConvertFrom(
			pb2message.PB2AccessControlEntry PB ) {
		Misc.FAIL("Unimplemented feature");
		return null;
	}
}
