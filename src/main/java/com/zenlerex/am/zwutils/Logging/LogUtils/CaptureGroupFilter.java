package com.zenlerex.am.zwutils.Logging.LogUtils;

import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class CaptureGroupFilter extends GroupFilter
{	
	public CaptureGroupFilter(Logger LogGroup)
	{
		super(LogGroup);
	}
	
	@Override
	public boolean isLoggable(LogRecord record)
	{
		// Records with a logger name are re-mapped under the group and always accepted
		String LoggerName = record.getLoggerName();
		if (LoggerName == null || LoggerName.isEmpty())
			return super.isLoggable(record);
		else
		{
			// This renames the record itself, so later handlers see the new name. For example,
			// group "G" and logger "x" give "G[x]".
			record.setLoggerName(String.format("%s[%s]", LogGrp.getName(), LoggerName));
			return true;
		}	
	}
	
}
