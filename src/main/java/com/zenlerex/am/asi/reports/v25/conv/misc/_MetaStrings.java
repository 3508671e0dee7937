/*
 * Builds a MetaStrings dictionary from protobuf string properties, keying each property's values
 * by the NameIdent for its ident.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.identity.NameIdent;

import java.util.ArrayList;
import java.util.List;

public class _MetaStrings
{
	public static MetaStrings ConvertFrom(List<pb2message.PB2StringsProperty> PB)
	{
		MetaStrings StringsDict = new MetaStrings();

		for (pb2message.PB2StringsProperty iPB : PB)
		{
			// Values go into a new ArrayList rather than holding on to the protobuf's own list.
			List<String> Values = new ArrayList<>();
			Values.addAll(iPB.getDataList());
			StringsDict.put(NameIdent.get(iPB.getIdent()), Values);
		}

		return StringsDict;
	}
}
