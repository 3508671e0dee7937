/*
 * A regular descriptor for key-value stores, built from a process and a number.
 */
package com.lorriren.asi.def.identity;

public class KVStoreDescriptor extends RegularDescriptor
{
	public KVStoreDescriptor(ProcessIdent context, long desc)
	{
		super(context, desc);
	}
}
