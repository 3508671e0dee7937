/*
 * A path-name address for named channels, pairing an object with its name.
 */
package com.lorriren.asi.def.identity;

public class NameChannelPathName extends PathNameAddress
{
	public NameChannelPathName(ObjectIdent object, String name)
	{
		super(object, name);
	}
}
