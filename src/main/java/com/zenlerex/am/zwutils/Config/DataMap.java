package com.zenlerex.am.zwutils.Config;

import java.util.Properties;

/**
 * The text values of a configuration file; every key is looked up under the given prefix.
 */
public class DataMap
{
	protected final Properties Values;
	protected final String Prefix;
	
	public DataMap(Properties ConfValues, String KeyPrefix)
	{
		Values = ConfValues;
		Prefix = KeyPrefix;
	}
	
	public String getTextDef(String Key, String Def)
	{
		return Values.getProperty(Prefix + Key, Def);
	}
}
