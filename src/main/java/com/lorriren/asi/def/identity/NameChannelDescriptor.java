/*
 * A regular descriptor for named channels, built from a process and a number.
 */
package com.lorriren.asi.def.identity;

public class NameChannelDescriptor extends RegularDescriptor
{
	public NameChannelDescriptor(ProcessIdent context, long desc)
	{
		super(context, desc);
	}
}
