package com.zenlerex.am.zwutils.Logging.LogUtils;

import java.util.logging.Filter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Passes the records that the group's logger would log at their level.
 */
public class GroupFilter implements Filter
{
	protected Logger LogGrp;
	
	public GroupFilter(Logger LogGroup)
	{
		LogGrp = LogGroup;
	}
	
	@Override
	public boolean isLoggable(LogRecord record)
	{
		return LogGrp.isLoggable(record.getLevel());
	}
}
