package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectDestroy;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

/**
 * Removes the target thread through an ObjectDestroy remove event. It may also queue an exit_group
 * ProcessEnd to follow it.
 */
public class ThreadEnd
	extends Thread_Event
{
	public ThreadEnd(EntityIdent evtSrc,
					ThreadIdent srcThread, ThreadIdent thread,
						String suppData, long failCode, long timestamp)
	{
		super(thread, evtSrc, srcThread, timestamp, failCode, suppData);
		ObjectDestroy objDes = new ObjectDestroy(this, thread);
		addRemoveEvent(objDes);
	}
	
	@Override
	public ErrorStatus checkError(HostState state, EntityIdent evtSrc)
	{
		ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
		// Only a process source is checked, and any other source passes with NO_ERROR. A missing
		// process state, or a process that does not list the thread, gives ERROR_NOT_FIXED.
		if (evtSrc instanceof ProcessIdent) {
			ProcessIdent src = (ProcessIdent) evtSrc;
			ProcessState procState = state.getProcessState(src);
			if (procState == null || !procState.hasThread(target))
				errorStatus = ErrorStatus.ERROR_NOT_FIXED;
		}

		return errorStatus;
	}
	
	/*
	 * When only one thread is left in the source process, an exit_group
	 * process end is queued so that the process goes away as well.
	 */
	@Override
	public void updateState(HostState state)
	{
		if (evtSrc instanceof ProcessIdent) {
			ProcessIdent src = (ProcessIdent) evtSrc;
			ProcessState procState = state.getProcessState(src);
			
			// This runs before super.updateState is called. A missing process state queues
			// nothing, and the ProcessEnd is queued only when exactly one thread remains. The thread
			// ends that a ProcessEnd queues ("process_end") leave the process to that end.
			if (procState != null && procState.hasThread(target) && !"process_end".equals(suppData)) {
				if (procState.threadCount() == 1) {
					// Only one thread is left in the process, terminate the process as well
					ProcessEnd processEnd = new ProcessEnd(evtSrc, target, (ProcessIdent) evtSrc, "exit_group", 0L, 0L, getTimestamp());
					addAfterEvents(processEnd);
				}
			}
		}
		
		super.updateState(state);
	}
	
	@Override
	public void generateGraph(HostState state)
	{
		// Nothing is drawn here; the event is only marked collapsable.
		Collapsable = true;
	}
}
