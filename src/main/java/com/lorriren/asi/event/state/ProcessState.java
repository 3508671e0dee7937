package com.lorriren.asi.event.state;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.alias.DescriptorDelete;
import com.lorriren.asi.def.event.entity.thread.ThreadEnd;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Keeps the node of a process, its descriptor table, the fd-to-path map used for openat and the
 * set of its threads. Object reference counts are kept by the callers, never here.
 */
public class ProcessState implements Serializable {

	private final ProcessIdent procIdent;
	private final ProcessNode procNode;

	private final Map<DescriptorAlias, DescriptorState> descTable = new HashMap<>();
	private final Map<Integer, String> descPathMap = new HashMap<>();
	private final Set<ThreadIdent> threads = new HashSet<>();

	/**
	 * Written by HighLevelEvent on each root event; not serialized.
	 */
	public transient HighLevelEvent lastRootEvent;

	public ProcessState(ProcessIdent procIdent, ProcessNode procNode) {
		this.procIdent = procIdent;
		this.procNode = procNode;
	}

	public ProcessIdent getProcIdent() {
		return procIdent;
	}

	public ProcessNode getProcNode() {
		return procNode;
	}

	public AddressAlias getExeName() {
		return procNode.getExeName();
	}

	public boolean isExeUnknown() {
		return procNode.getExeName() == null;
	}

	/**
	 * Compares the known executable's path name with programPath.
	 */
	public boolean isExeChanged(String programPath) {
		AddressAlias exe = procNode.getExeName();
		return !(exe instanceof PathNameAddress && ((PathNameAddress) exe).getName().equals(programPath));
	}

	public boolean isCmdUnknown() {
		return procNode.getCmdTokens() == null;
	}

	public boolean isOwnershipChanged(Ownership real, Ownership effective) {
		return procNode.has_real_owner_changed(real) || procNode.has_effective_owner_changed(effective);
	}

	// ---------------------------------------------------------------------------------------
	// descriptor table

	/**
	 * Null when the descriptor is not in the table; a null descriptor is allowed.
	 */
	public DescriptorState getDescriptorState(DescriptorAlias desc) {
		return descTable.get(desc);
	}

	public void addDescriptorState(DescriptorAlias desc, DescriptorState descState) {
		descTable.put(desc, descState);
	}

	public void removeDescriptorState(DescriptorAlias desc) {
		descTable.remove(desc);
	}

	public Set<DescriptorAlias> getDescriptorSet() {
		return descTable.keySet();
	}

	public Set<Map.Entry<DescriptorAlias, DescriptorState>> getDescriptorEntries() {
		return descTable.entrySet();
	}

	public boolean hasNoDescriptors() {
		return descTable.isEmpty();
	}

	public boolean isUsed(DescriptorAlias desc) {
		return descTable.containsKey(desc);
	}

	/**
	 * Fork: copies every descriptor of the parent. Each copy shares the referred object and the
	 * access right set, but has its own inheritable flag.
	 */
	public void copyDescriptorTable(ProcessState parent) {
		for (Map.Entry<DescriptorAlias, DescriptorState> entry : parent.descTable.entrySet()) {
			descTable.put(entry.getKey(), entry.getValue().clone());
		}
	}

	/**
	 * Exit: returns one DescriptorDelete per descriptor. The table is left as is; the events
	 * remove the entries and the object references when they are processed.
	 */
	public List<HighLevelEvent> deleteAllDescriptors(HighLevelEvent cause) {
		List<HighLevelEvent> dels = new LinkedList<>();
		for (DescriptorAlias desc : descTable.keySet()) {
			dels.add(new DescriptorDelete(procIdent, cause.getSrcThread(), desc, "process_end", 0, cause.getTimestamp()));
		}
		return dels;
	}

	/**
	 * Exec: queues a DescriptorDelete after the cause for each descriptor that is not inheritable.
	 * The table is left as is until those events run.
	 */
	public void deleteNonInheritableDescs(HighLevelEvent cause) {
		List<HighLevelEvent> dels = new LinkedList<>();
		for (Map.Entry<DescriptorAlias, DescriptorState> entry : descTable.entrySet()) {
			if (!entry.getValue().isInheritable()) {
				dels.add(new DescriptorDelete(procIdent, cause.getSrcThread(), entry.getKey(), "exec", 0, cause.getTimestamp()));
			}
		}
		cause.addAfterEventsFront(dels);
	}

	/**
	 * Null when no path is known for fd.
	 */
	public String getDescriptorMapElement(int fd) {
		return descPathMap.get(fd);
	}

	public void putDescriptorMapElement(int fd, String path) {
		descPathMap.put(fd, path);
	}

	// ---------------------------------------------------------------------------------------
	// threads

	/**
	 * True only if the thread was not in the set yet.
	 */
	public boolean addThread(ThreadIdent thread) {
		return threads.add(thread);
	}

	public void removeThread(ThreadIdent thread) {
		threads.remove(thread);
	}

	/**
	 * False for null.
	 */
	public boolean hasThread(ThreadIdent thread) {
		return threads.contains(thread);
	}

	public int threadCount() {
		return threads.size();
	}

	/**
	 * The live set.
	 */
	public Set<ThreadIdent> getThreads() {
		return threads;
	}

	/**
	 * Exit: returns one ThreadEnd per thread. The set is left as is; each ThreadEnd removes its
	 * thread when it is processed.
	 */
	public List<HighLevelEvent> genThreadEnds(HighLevelEvent cause) {
		List<HighLevelEvent> ends = new LinkedList<>();
		for (ThreadIdent thread : threads) {
			ends.add(new ThreadEnd(procIdent, null, thread, "process_end", 0, cause.getTimestamp()));
		}
		return ends;
	}

	/**
	 * Removes every thread of this process from the host and then from this state, so that a
	 * process recovered from the victim cache gets its threads registered anew.
	 */
	public void removeAllThreads(HostState hostState) {
		for (ThreadIdent thread : threads) {
			hostState.removeThread(thread);
		}
		threads.clear();
	}
}
