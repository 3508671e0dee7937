/*
 * Base for thread events: it stores the thread being acted on as target, while the acting thread,
 * source, time, fail code and extra data go to Entity_Event.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.entity.Entity_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Thread_Event
	extends Entity_Event
{
	public final ThreadIdent target;
	
	public Thread_Event(ThreadIdent target, EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData)
	{
		super(evtSrc, thread, timestamp, failCode, suppData);
		this.target = target;
	}
}
