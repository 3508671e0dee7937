/*
 * Models a change to a thread's capability set: the constructor queues one CtrlCapability update
 * that applies the capability set, with the given operation, to the target thread.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.CtrlCapability;
import com.lorriren.asi.def.identity.CAPOperation;
import com.lorriren.asi.def.identity.CapabilitySet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class ThreadCapability
	extends Thread_Event
{
	public ThreadCapability(EntityIdent evtSrc,
				ThreadIdent target, CapabilitySet capSet, CAPOperation capOp,
					String suppData, long failCode, long timestamp)
	{
		// No source thread is taken, so the target also serves as the acting thread.
		super(target, evtSrc, target, timestamp, failCode, suppData);
		CtrlCapability ctrlCap = new CtrlCapability(this, target, capSet, capOp);
		addUpdateEvent(ctrlCap);
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
