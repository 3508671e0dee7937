package com.zenlerex.am.zwutils.Logging;

/**
 * The log group for debugging output that belongs to no other group.
 */
public class DebugLog
{
	public static final GroupLogger Log = new GroupLogger("Debug");
}
