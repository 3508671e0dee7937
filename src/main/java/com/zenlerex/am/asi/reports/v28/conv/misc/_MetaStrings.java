/*
 * Builds a MetaStrings dictionary with one entry per string property, keyed by the NameIdent for
 * the property's ident.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.identity.NameIdent;

import java.util.ArrayList;
import java.util.List;

public class _MetaStrings {

	public static MetaStrings ConvertFrom(
			List<pb2message.PB2StringsProperty> PB ) {
		
		MetaStrings StringsDict = new MetaStrings();
		for ( pb2message.PB2StringsProperty iPB : PB ) {
			// Copies the values into a fresh ArrayList held by the dictionary instead of storing
			// the message's own list.
			List<String> Values = new ArrayList<String>();
			Values.addAll( iPB.getDataList() );
			
			StringsDict.put( NameIdent.get( iPB.getIdent() ), Values );
		}
		
		return StringsDict;
	}
}
