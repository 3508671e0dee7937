package com.lorriren.asi.def.identity;

public enum AccessMode
{
	ACCESS_GRANT("ALLOW"),
	ACCESS_DENY("DENY");

	//This is a way to deserialize enum in Java
	public static AccessMode fromString(String str)
	{
		for (AccessMode mode : AccessMode.values())
		{
			if (mode.strVal.equals(str))
			{
				return mode;
			}
		}
		return null;
	}
	
	private final String strVal;
	
	
	AccessMode(String strVal) 
	{
		this.strVal = strVal;
	}

	/**
	 * Get the string value of this access mode.
	 *
	 * @return the string value of this access mode
	 */
	public String key() {
		return strVal;
	}
	
	//Serialization
	public String serializeToRet()
	{
		return key();
	}
}
