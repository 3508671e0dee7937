/*
 * Models the creation of a new thread by a source entity. The constructor queues an ObjectCreate
 * update for the new thread and, when an ACL is supplied, a second update that adds that ACL.
 * Graph generation links the source's process-or-thread node to the new thread's node with a
 * ThreadCreateEventEdge, stamped with the event time, the host state's sequence number and the
 * creating thread id. It then marks the event collapsable.
 */
package com.lorriren.asi.def.event.entity.thread;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.graph.edge.event.entity.thread.ThreadCreateEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ThreadNode;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class ThreadCreate
	extends Thread_Event
{
	public ThreadCreate(EntityIdent evtSrc, ThreadIdent srcThread,
						ThreadIdent newThread, AccessControlList acl,
							String suppData, long failCode, long timestamp)
	{
		super(newThread, evtSrc, srcThread, timestamp, failCode, suppData);
		ObjectCreate objCrt = new ObjectCreate(this, newThread);
		addUpdateEvent(objCrt);

		// A null ACL means only the ObjectCreate update is queued.
		if (acl != null) {
			CtrlAccessControl ctrlAcl = new CtrlAccessControl(this, newThread, acl, ACLOperation.ACL_ADD);
			addUpdateEvent(ctrlAcl);
		}
	}
	
	/**
	 * True when the given id equals the tid of the newly created thread held in target.
	 */
	public boolean isChildPid(long pid)
	{
		return target.getTid() == pid;
	}
	
	public long getChildTid()
	{
		return target.getTid();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(evtSrc.getIdNumber());
		sb.append("] ");
		sb.append("ThreadCreate {child=");
		sb.append(target.getTid());
		sb.append("}");
		return sb.toString();
	}
	
	@Override
	public void generateGraph(HostState hostState)
	{
		EntityIdent src = getEventSource();
		_ObjectNode srcNode = hostState.getProcOrThreadNode(src);
		ThreadNode trgNode = hostState.getThreadNode(target);
		long tid = getSrcThreadId();
		
		hostState.addEdge(new ThreadCreateEventEdge(
				srcNode, trgNode,
				timeStamp.getTimeStamp(),
				hostState.getSeq(), tid));

		Collapsable = true;
	}
}
