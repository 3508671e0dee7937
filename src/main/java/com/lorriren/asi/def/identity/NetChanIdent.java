/*
 * A channel identity for network channels that adds nothing to ChannelIdent except its type.
 */
package com.lorriren.asi.def.identity;

public class NetChanIdent extends ChannelIdent
{
	public NetChanIdent(Identifier context)
	{
		super(context);
	}
}
