/*
 * Models an access event on a thread: the constructor records the target thread, the event source
 * and the acting thread through Thread_Event, then queues one CtrlAccess update carrying the
 * access right, the affected uid and the permission bits.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.CtrlAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class ThreadAccess
	extends Thread_Event
{
	public ThreadAccess(EntityIdent evtSrc, ThreadIdent srcThread, ThreadIdent thread, AccessRight ar,
						long affectedUid, int permissions, String suppData, long failCode, long timestamp)
	{
		super(thread, evtSrc, srcThread, timestamp, failCode, suppData);
		CtrlAccess ctrlAcc = new CtrlAccess(this, thread, ar, affectedUid, permissions);
		addUpdateEvent(ctrlAcc);
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
