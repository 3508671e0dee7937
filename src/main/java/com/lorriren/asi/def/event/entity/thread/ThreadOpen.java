/*
 * Models opening a handle to another thread. The constructor does not update state itself; it
 * queues a generic ObjectOpen as an after-event, passing the thread as the opened object along
 * with the descriptor and access rights, and passing null for the address alias.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.generic.ObjectOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class ThreadOpen
	extends Thread_Event
{
	public ThreadOpen(EntityIdent evtSrc,
				ThreadIdent srcThread, ThreadIdent thread,
					DescriptorAlias desc, AccessRightSet arSet,
						String suppData, long failCode, long timestamp)
	{
		super(thread, evtSrc, srcThread, timestamp, failCode, suppData);
		ObjectOpen objOpen = new ObjectOpen(evtSrc, srcThread, thread, desc, null, arSet, suppData, failCode, timestamp);
		addAfterEvent(objOpen);
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
