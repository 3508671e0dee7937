/*
 * Types that expose a name string through getName.
 */
package com.lorriren.asi.def.identity;

public interface NamedObject
{
	public String getName();
}
