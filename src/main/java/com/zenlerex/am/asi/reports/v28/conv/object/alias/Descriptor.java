/*
 * Handles descriptor aliases as an error case: conversion and action each report an unimplemented
 * failure through Misc.FAIL and return null if it returns, so any descriptor routed here by Alias
 * ends in a failure. Its compatibility fix passes up to Alias.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.alias;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * 
 * 
 * Descriptors
 * 
 *
 */
public class Descriptor {

	/**
	 * Convert Descriptor
	 */
	public static DescriptorAlias ConvertFrom(HostIdent host, pb2message.PB2ObjDesc PB)
	{
		// Reached whenever Alias.ConvertFrom finds a desc field on a message that has no address
		// field.
		Misc.FAIL("[Unimplemented] Should not have descriptor");
		return(null);
	}
	

	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, DescriptorAlias target, pb2message.PB2Operation op)
	{
		Misc.FAIL("[Unimplemented] Should not have actions for descriptior");
		return(null);
	}

	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		return Alias.CompatibilityFix(hostState, event);
	}
}
