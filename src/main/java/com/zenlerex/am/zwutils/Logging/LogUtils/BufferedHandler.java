/*
 * Holds log records in an in-memory list until flush forwards them, in arrival order, to the
 * wrapped target handler and empties the list. After close drops the list, records published while
 * enabled go straight to the target. Every method except setEnabled locks the instance; setEnabled
 * relies on the volatile flag instead.
 */
package com.zenlerex.am.zwutils.Logging.LogUtils;

import com.zenlerex.am.zwutils.Misc.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class BufferedHandler extends Handler
{
	protected Handler Handler;
	protected List<LogRecord> Buffer;
	protected volatile boolean Enabled = true;
	
	public BufferedHandler(Handler TargetHandler)
	{
		Handler = TargetHandler;
		Buffer = new ArrayList<LogRecord>();
	}
	
	public void setEnabled(boolean Enable)
	{
		Enabled = Enable;
	}
	
	public synchronized Handler getHandler()
	{
		return Handler;
	}
	
	public synchronized void setHandler(Handler TargetHandler)
	{
		Handler = TargetHandler;
	}
	
    @Override
    public synchronized void close()
    {
    	// Records still buffered here are discarded rather than forwarded.
    	Buffer = null;
    	if (Handler != null)
    		Handler.close();
    }
    
    @Override
    public synchronized void flush()
    {
    	if (Buffer != null)
    	{
    		if (Handler != null)
    		{
		    	// With no target set, the clear below simply discards the buffered records.
		    	for (LogRecord record : Buffer)
		    		Handler.publish(record);
    		}
	    	Buffer.clear();
    	} else {
    		Misc.ASSERT(false, "Already closed");
    	}
    }
    
    @Override
    public synchronized void publish(LogRecord record)
    {
    	// A disabled handler drops records outright instead of buffering them.
    	if (Enabled)
    	{
	    	if (Buffer != null)
	    		Buffer.add(record);
	    	else if (Handler != null)
	    		Handler.publish(record);
    	}
    }
}
