/*
 * Formats a raw database file can hold, keyed by the type tag taken from its file name.
 */
package com.lorriren.asi.rawdb;

import java.util.HashMap;

public enum TPBDataType 
{
   	LINUX_PB1,
	WINDOWS_PB2_v25,
	WINDOWS_PB2_v28,
	UNKNOWN;

	static HashMap<String, TPBDataType> TypeMap = new HashMap<String, TPBDataType>();
	static
	{
		TypeMap.put("L",LINUX_PB1);
		TypeMap.put("W",WINDOWS_PB2_v25);
		// Two tags both map to the v25 format.
		TypeMap.put("W2_00_2014-01-31",WINDOWS_PB2_v25);
		TypeMap.put("W2_10_2014-06-05",WINDOWS_PB2_v28);
	}

	public static TPBDataType MapTo(String StrIn)
	{
		// Any tag not in the map, including null, gives UNKNOWN.
		return (TypeMap.containsKey(StrIn)?TypeMap.get(StrIn):UNKNOWN);
	}
}
