package com.lorriren.asi.event.state;

import com.lorriren.asi.def.graph.node.entity.ThreadNode;
import com.lorriren.asi.def.identity.ThreadIdent;

import java.io.Serializable;

/**
 * State of one thread: its identity and its node, which holds the owning process's node.
 */
public class ThreadState implements Serializable {

	private final ThreadIdent threadIdent;
	private final ThreadNode threadNode;

	public ThreadNode getThreadNode() {
		return threadNode;
	}

	public ThreadState(ThreadIdent thread, ThreadNode node) {
		this.threadIdent = thread;
		this.threadNode = node;
	}
}
