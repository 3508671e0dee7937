/*
 * Builds an AccessRightSet by converting each item name through _AccessRight and adding it. The
 * special field goes to Misc.FAIL, and an unknown name is reported by _AccessRight's check.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessRightSet;

public class _AccessRightSet {

	public static AccessRightSet ConvertFrom(
			pb2message.PB2AccessRightSet PB ) {

		if (PB.hasSpecial())
			Misc.FAIL( "Unimplemented feature");
		
		AccessRightSet ARs = new AccessRightSet();
		for ( String iPB : PB.getItemList() )
			ARs.add(_AccessRight.ConvertFrom(iPB));

		return ARs;
	}
}
