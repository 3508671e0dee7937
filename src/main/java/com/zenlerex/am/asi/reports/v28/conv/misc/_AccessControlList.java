/*
 * Builds an AccessControlList by converting each entry of a list message in order and appending
 * it. A message with the special field set goes to Misc.FAIL first, and an empty entry list yields
 * an empty ACL.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessControlList;

public class _AccessControlList {

	public static AccessControlList ConvertFrom(
			pb2message.PB2AccessControlList PB ) {
		
		if (PB.hasSpecial())
			Misc.FAIL( "Unimplemented feature");
		
		AccessControlList ACL = new AccessControlList();
		for ( pb2message.PB2AccessControlEntry iPB : PB.getAceList() )
			ACL.append(_AccessControlEntry.ConvertFrom(iPB));

		return ACL;
	}
}
