/*
 * Models an ownership change on a thread: the constructor queues one CtrlMetaAccessIdents update
 * for the destination thread that carries the given owners, with null passed for the argument
 * before the owners.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.CtrlMetaAccessIdents;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class ThreadOwnership
	extends Thread_Event
{
	public ThreadOwnership(EntityIdent evtSrc,
					ThreadIdent srcThread, ThreadIdent dstThread,
						MetaOwnership owners, String suppData, long failCode, long timestamp)
	{
		super(dstThread, evtSrc, srcThread, timestamp, failCode, suppData);
		CtrlMetaAccessIdents ctrlMetaIdents = new CtrlMetaAccessIdents(this, dstThread, null, owners);
		addUpdateEvent(ctrlMetaIdents);
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
