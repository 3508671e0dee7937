/*
 * A communication identity for networks that adds nothing to CommIdent except its type.
 */
package com.lorriren.asi.def.identity;

public class NetCommIdent extends CommIdent
{
	public NetCommIdent(Identifier context)
	{
		super(context);
	}
}
