/*
 * Builds an AccessRightSet by converting each named item through _AccessRight, after rejecting
 * messages that carry a special field.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.AccessRightSet;

public class _AccessRightSet
{
	public static AccessRightSet ConvertFrom(pb2message.PB2AccessRightSet PB)
	{
		if (PB.hasSpecial())
			Misc.FAIL("Unimplemented feature");

		AccessRightSet ARs = new AccessRightSet();
		// An unknown name anywhere in the list fails the whole set.
		for (String iPB : PB.getItemList())
			ARs.add(_AccessRight.ConvertFrom(iPB));

		return ARs;
	}
}
