/*
 * Models a change to a thread's access control list: the constructor queues a single
 * CtrlAccessControl update that applies the given ACL, with the given operation, to the target
 * thread.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class ThreadAccessControl
	extends Thread_Event
{
	public ThreadAccessControl(EntityIdent evtSrc,
				ThreadIdent target, AccessControlList acl, ACLOperation aclOp,
					String suppData, long failCode, long timestamp)
	{
		// No separate source thread is taken, so the target is passed as both the event target and
		// the acting thread.
		super(target, evtSrc, target, timestamp, failCode, suppData);
		CtrlAccessControl ctrlACL = new CtrlAccessControl(this, target, acl, aclOp);
		addUpdateEvent(ctrlACL);
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
