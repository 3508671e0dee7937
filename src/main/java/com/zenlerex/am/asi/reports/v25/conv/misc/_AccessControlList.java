/*
 * Builds an AccessControlList from a protobuf list by converting each entry in order through
 * _AccessControlEntry, after rejecting messages that carry a special field.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessControlList;

public class _AccessControlList
{
	public static AccessControlList ConvertFrom(pb2message.PB2AccessControlList PB)
	{
		if (PB.hasSpecial())
			Misc.FAIL("Unimplemented feature");

		AccessControlList ACL = new AccessControlList();
		// With no entries, an empty list is returned.
		for (pb2message.PB2AccessControlEntry iPB : PB.getAceList())
			ACL.append(_AccessControlEntry.ConvertFrom(iPB));

		return ACL;
	}
}
