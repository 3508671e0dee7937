package com.zenlerex.am.zwutils.Logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named log group on java.util.logging. Groups with the same name share one logger, and the
 * dotted names form its hierarchy, so a group's level can be set on its own. Messages are
 * printf-style. Records carry no source class, so a formatter shows the group's name instead.
 */
public class GroupLogger
{
	protected final Logger Logger;
	
	public GroupLogger(String Group)
	{
		Logger = java.util.logging.Logger.getLogger(Group);
	}
	
	public boolean isLoggable(Level LogLevel)
	{
		return Logger.isLoggable(LogLevel);
	}
	
	protected void Log(Level LogLevel, String Fmt, Object... Args)
	{
		if (Logger.isLoggable(LogLevel))
			Logger.logp(LogLevel, null, null, Args.length == 0 ? Fmt : String.format(Fmt, Args));
	}
	
	public void Fine(String Fmt, Object... Args)
	{
		Log(Level.FINE, Fmt, Args);
	}
	
	public void Info(String Fmt, Object... Args)
	{
		Log(Level.INFO, Fmt, Args);
	}
	
	public void Warn(String Fmt, Object... Args)
	{
		Log(Level.WARNING, Fmt, Args);
	}
	
	public void Error(String Fmt, Object... Args)
	{
		Log(Level.SEVERE, Fmt, Args);
	}
	
	public void logExcept(Throwable Except)
	{
		Logger.logp(Level.SEVERE, null, null, String.valueOf(Except), Except);
	}
	
	public void logExcept(Throwable Except, String Message)
	{
		Logger.logp(Level.SEVERE, null, null, Message, Except);
	}
}
