/*
 * Converts process events from the older Linux agent's protobuf format into high-level events,
 * using one HostState shared by all methods. build resolves the reporting process and thread from
 * pid, tgid and start times against HostState and reports changes in real or effective ids. It
 * then dispatches on the first payload present to a private builder. Every builder appends to the
 * same caller-visible list and records bad input in HostState error counters.
 * knownPIDOrProcessOrThreadCreate repeats the same source resolution only to classify an event by
 * a return code, building events only for process starts.
 */
package com.lorriren.asi.event;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.alias.DescriptorClone;
import com.lorriren.asi.def.event.alias.DescriptorDelete;
import com.lorriren.asi.def.event.alias.DescriptorProperty;
import com.lorriren.asi.def.event.alias.DescriptorResourceUpdate;
import com.lorriren.asi.def.event.communication.channel.host.AnonChannelCreate;
import com.lorriren.asi.def.event.communication.channel.host.AnonChannelOpen;
import com.lorriren.asi.def.event.communication.channel.host.UDChannelCreate;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelCreate;
import com.lorriren.asi.def.event.communication.socket.InetSocketCreate;
import com.lorriren.asi.def.event.communication.socket.InetSocketOpen;
import com.lorriren.asi.def.event.communication.socket.UDSocketCreate;
import com.lorriren.asi.def.event.communication.socket.UDSocketOpen;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.event.entity.process.ProcessOwnership;
import com.lorriren.asi.def.event.entity.process.ProcessStart;
import com.lorriren.asi.def.event.entity.thread.ThreadCreate;
import com.lorriren.asi.def.event.entity.thread.ThreadEnd;
import com.lorriren.asi.def.event.storage.FileAccess;
import com.lorriren.asi.def.event.storage.FileAccessControl;
import com.lorriren.asi.def.event.storage.FileOpen;
import com.lorriren.asi.def.event.storage.FileOwnership;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AccountIdentLinux;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.DescriptorPropertyOps;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.FilePathName;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.INetListeningChannel;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.NameIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.PipeIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.SocketPairIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDChanIdent;
import com.lorriren.asi.def.identity.UDEstablishedChannel;
import com.lorriren.asi.def.identity.UDListeningChannel;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;
import com.lorriren.asi.rawdb.TryHandleResult;
import com.lorriren.asi.rawdb.protobuf.Message.PBASIProcess;
import com.lorriren.asi.rawdb.protobuf.Message.PBEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBFile;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBBindEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBFileCloseEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBFileDupEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBFileEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBFileOpenEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBFilefcntlEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBIPCEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBIPCEvent.IPCType;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBNetworkEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.PBProcessStartEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProgram;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance serves one host; every builder reads and updates the HostState given at
 * construction, so the instance is not independent of other users of that state.
 */
public class OldLinuxEventBuilder extends EventBuilder {

	public static final String LogGroup = "OldLinuxBuilder";
	/**
	 * Shared by all instances; used here only for the unknown network protocol warning.
	 */
	protected static final GroupLogger Log = new GroupLogger(LogGroup);

	/**
	 * Holds the host identity, process and object states, dirty nodes and the event counters that
	 * every method in this class updates.
	 */
	HostState hostState = null;

	public OldLinuxEventBuilder(HostState hostState) {
		this.hostState = hostState;
	}

	/**
	 * Turns the file list attached to a process event into ownership and ACL change events for
	 * files already known to hostState. First-seen files are only registered. Events are
	 * attributed to the unknown process and thread because the change was seen, not observed as a
	 * syscall.
	 */
	private void genImplicitFileEvents(PBProcessEvent pEvent, HostState hostState, long timestamp,
			List<HighLevelEvent> highLevelEventList) {
		PBFileEvent fevents = pEvent.getFiles();
		List<PBFile> fileList = fevents.getFilesList();
		// Keyed "dev,inode", for example dev "d" and inode 42 give "d,42". Once a change event has
		// been emitted for a key, later entries with the same key in this call still add their
		// names but emit no further change events.
		HashMap<String, FileNode> dupFile = new HashMap<>();
		for (PBFile pbFile : fileList) {
			String dev = pbFile.getDev();
			long inode = pbFile.getInode();
			// -1 marks a file the agent could not stat; it gets no state and no events.
			if (inode == -1) {
				continue;
			}
			FileIdent newFile = hostState.translateFileIdent(dev, inode, hostState.getHost());
			// Reference comparison against the host's unknown volume; the error is counted but the
			// file is still processed.
			if (newFile.getContext() == VolumeIdent.UNKNOWN(hostState.getHost())) {
				hostState.incPBEventErrorCount();
			}
			ObjectState objectState = hostState.getObjectState(newFile);
			Ownership o = hostState.translateOwnership(pbFile.getOuid(), pbFile.getOgid());
			AccessControlList acl = hostState.translateACL(o, pbFile.getMode());
			// Built before the branch so that the first-sighting and known-file paths both use the
			// same key.
			String devInode = dev + "," + String.valueOf(inode);
			String pathName = pbFile.hasPath() ? pbFile.getPath() : null;
			// Nothing to compare against on first sighting, so the node is created with the
			// reported ACL, owner and path and no event is emitted.
			if (objectState == null) {
				FileNode fNode = new FileNode(newFile, acl, o, pathName, hostState);
				objectState = new ObjectState(newFile, fNode);
				hostState.registerState(newFile, objectState);
			} else {
				FileNode fNode = (FileNode) objectState.getObjectNode();
				// The name is recorded even when the key is already in dupFile, because the
				// duplicate check below runs after this.
				boolean added = fNode.addFileName(newFile, pathName);
				// Only nodes already persisted are handed to hostState as dirty; unpersisted nodes
				// carry the new name when they are first written.
				if (added && fNode.isPersisted()) {
					hostState.addDirtyNode(fNode);
				}
				if (dupFile.containsKey(devInode)) {
					continue;
				}
				// Events name the identity stored in the state rather than the freshly translated
				// one, so they refer to the node already in the graph.
				FileIdent oldFile = (FileIdent) objectState.getObjectIdent();
				if (objectState.isOwnershipChanged(o)) {
					FileOwnership fileOwnership = new FileOwnership(EntityIdent.UNKNOWN_PROCESS_IDENT, ThreadIdent.UNKNOWN_THREAD, oldFile, o.user, o.group,
							"unknown_chmod", 0, timestamp);
					highLevelEventList.add(fileOwnership);
					dupFile.put(devInode, fNode);
				}
				if (objectState.isACLChanged(acl)) {
					FileAccessControl fileACL = new com.lorriren.asi.def.event.storage.FileAccessControl(
							EntityIdent.UNKNOWN_PROCESS_IDENT, ThreadIdent.UNKNOWN_THREAD, oldFile, acl, ACLOperation.ACL_ASSIGN, null, 0,
							timestamp);
					highLevelEventList.add(fileACL);
					dupFile.put(devInode, fNode);
				}
			}
		}
	}

	/**
	 * Called from build's finally block, so it runs once per event whatever path build took. A
	 * recovered event only bumps the recovered counter and yields null. Otherwise hostState
	 * decides whether a periodic round has ended and may return process end events to append.
	 */
	private List<HighLevelEvent> processPeriodic(boolean isRecovered, long timestamp) {
		if (isRecovered) {
			hostState.incPBRecoveredEventCount();
			return null;
		} else {
			return hostState.checkPeriodicStop(isRecovered, timestamp);
		}
	}

	/**
	 * Main entry point: returns the high-level events for one raw event, possibly empty, never
	 * null. Resolution of the source process always happens first; the ownership check, implicit
	 * file events and recovered-process backfill follow in that order, then at most one payload
	 * builder runs.
	 */
	public List<HighLevelEvent> build(PBEvent event) {
		PBProcessEvent pEvent = event.getProcessEvent();
		long timestamp = event.getTimestamp();
		// Absent flag means live; a CPU payload forces recovered, which also disables implicit
		// file events and periodic stop checks for this event.
		boolean isRecovered = event.hasIsRecovered() ? event.getIsRecovered() : false;
		if (pEvent.hasCpu()) {// cpu events are treated as recovered
			isRecovered = true;
		}
		List<HighLevelEvent> highLevelEventList = new LinkedList<HighLevelEvent>();
		try {
			HostIdent host = hostState.getHost();
			PBASIProcess pbProc = pEvent.getSource();
			// -1 is the "not reported" marker for every id; AccountIdentLinux is built from it as
			// is below.
			int uid = pbProc.hasUid() ? pbProc.getUid() : -1;
			int gid = pbProc.hasGid() ? pbProc.getGid() : -1;
			int euid = pbProc.hasEuid() ? pbProc.getEuid() : -1;
			int egid = pbProc.hasEgid() ? pbProc.getEgid() : -1;
			int tgid = pbProc.hasTgid() ? pbProc.getTgid() : -1;
			long tg_startTs = pbProc.hasLeaderStartTime() ? pbProc.getLeaderStartTime() : 0;
			ProcessIdent srcProc = null;
			ThreadIdent srcThread = null;
			// A tgid that is absent or outside 1..65535 cannot be trusted, so the source is
			// identified by pid and start time. Unless this is a recovered event under periodic
			// reporting, known state is tried in order: exact process state, a thread with that
			// pid, a process by pid, a process by tid, and finally the fresh pid/start-time
			// identity. srcThread stays null on this path unless the first lookup fails.
			if (tgid == -1 || !(tgid > 0 && tgid < 65536)) {
				srcProc = new ProcessIdent(host, pbProc.getPid(), pbProc.getStartTime());
				if (!isRecovered || !hostState.isPeriodicReporting()) {
					ProcessState procState = hostState.getProcessState(srcProc);
					if (procState == null) {
						srcThread = new ThreadIdent(srcProc, pbProc.getPid(), pbProc.getStartTime());
						procState = hostState.lookup_processState(srcThread);
						if (procState != null) {
							// A thread state was found, so the pid/start-time identity is kept for
							// the process.
							srcProc = new ProcessIdent(host, pbProc.getPid(), pbProc.getStartTime());
						} else {
							srcProc = hostState.getProcByPid(pbProc.getPid());
							if (srcProc == null) {
								srcProc = hostState.getProcByTid(pbProc.getPid());
								if (srcProc == null) {
									srcProc = new ProcessIdent(host, pbProc.getPid(), pbProc.getStartTime());
								}
							}
						}
					}
				}
			} else {
				// A leader start time greater than 0 and no greater than 1592929089000 is used
				// directly with the tgid. Any other value falls back to the identity hostState
				// holds for that tgid.
				if (tg_startTs != 0 && tg_startTs <= 1592929089000L && tg_startTs >= 0) {
					srcProc = new ProcessIdent(host, tgid, tg_startTs);
				} else {
					srcProc = hostState.getProcessIdent(tgid);
					// Only the group leader itself (pid equals tgid) may create an identity when
					// hostState knows nothing. For example, pid 1203 with tgid 1200 and no known
					// tgid 1200 leaves srcProc null.
					if (srcProc == null && tgid == pbProc.getPid()) {
						srcProc = new ProcessIdent(host, tgid, pbProc.getStartTime());
					}
				}
				// Built even when srcProc is null; that case is rejected just below.
				srcThread = new ThreadIdent(srcProc, pbProc.getPid(), pbProc.getStartTime());
			}
			// Counted before validation so the total includes rejected events.
			hostState.incPBEventCount();
			if (null == srcProc) {
				hostState.incHLEventErrorCount();
				// The finally block still runs and may append periodic stop events to this same
				// list.
				return highLevelEventList;
			}
			Ownership realOwner = new Ownership(new AccountIdentLinux(host, uid), new AccountIdentLinux(host, gid));
			Ownership effectiveOwner = new Ownership(new AccountIdentLinux(host, euid), new AccountIdentLinux(host, egid));
			// Returns the state that existed before this event, or null when it was just created.
			// Only a pre-existing state is compared below, so a newly seen process never yields an
			// ownership event.
			ProcessState prevProcState = hostState.lookup_proc_and_create_if_missing(srcProc, srcThread, effectiveOwner,realOwner, effectiveOwner);			
			if (prevProcState != null && prevProcState.isOwnershipChanged(realOwner, effectiveOwner)) {
				// Only ids that were actually reported go into the change record, so a missing
				// egid does not appear as a change to an unknown group.
				MetaOwnership mo = new MetaOwnership();
				if (!realOwner.isUserUnknown())  mo.put(NameIdent.UID, realOwner.user);
				if (!realOwner.isGroupUnknown()) mo.put(NameIdent.GID, realOwner.group);
				if (!effectiveOwner.isUserUnknown())  mo.put(NameIdent.EUID, effectiveOwner.user);
				if (!effectiveOwner.isGroupUnknown()) mo.put(NameIdent.EGID, effectiveOwner.group);				
				ProcessOwnership po = new ProcessOwnership(srcProc, srcThread, prevProcState.getProcIdent(), mo, "unknown_setuid", 0, timestamp);
				highLevelEventList.add(po);
			}
			
			// Implicit file events are generated only for live events and only when not reporting
			// in real time to BP.
			if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasFiles() && !isRecovered) {
				genImplicitFileEvents(pEvent, hostState, timestamp, highLevelEventList);
			}
			// A recovered exec snapshot describes a process that is already running. It fills in
			// unknown executable, owners and command line on the existing node without emitting
			// events. Only an executable that differs from the known one lets the event go on to
			// the normal dispatch below.
			if (isRecovered && pEvent.hasProcExe()) { // resolve the process exec path, user and group for recovered process
				hostState.addAliveProcess(srcProc);
				boolean needFurtherProcess = false;
				PBProcessEvent.PBProcessExecveEvent pbProcExe = pEvent.getProcExe();
				PBProgram pbProgram = pbProcExe.getProgram();
				if (prevProcState != null && pbProgram.hasPath()) {
					// Surrounding single quotes are dropped, for example "'/bin/ls'" becomes
					// "/bin/ls"; the emptiness test below checks the raw path.
					String programPath = processProgramPath(pbProgram.getPath());
					if (prevProcState.isExeUnknown()) {
						ProcessNode procNode = prevProcState.getProcNode();
						if (pbProgram.getPath() != null && pbProgram.getPath().length() > 0) {
							procNode.setExecContext(new PathNameAddress(host, programPath), procNode.getCmdTokens());
						}
						if (procNode.isPersisted()) {
							hostState.addDirtyNode(procNode);
						}
					} else if (prevProcState.isExeChanged(programPath)) {
						// executable differs from the known one: continue with regular event processing
						needFurtherProcess = true;
					}
				}
				// setOwners receives both ownerships when either one is known, so an unknown half
				// may be stored together with the known one.
				if (prevProcState != null && (!realOwner.isUnknown() || !effectiveOwner.isUnknown())) {
					ProcessNode procNode = prevProcState.getProcNode();
					procNode.setOwners(null, effectiveOwner, realOwner);
					if (procNode.isPersisted()) {
						hostState.addDirtyNode(procNode);
					}
				}
				if (prevProcState != null && pbProcExe.getCmdTokensCount() > 0) {
					List<String> cmdTokens = new LinkedList<String>(pbProcExe.getCmdTokensList());
					// A known command line is never overwritten by recovered data.
					if (prevProcState.isCmdUnknown()) { // only processes that have been seen and have unknown cmds
						ProcessNode procNode = prevProcState.getProcNode();
						procNode.setExecContextCmdTokens(cmdTokens);
						if (procNode.isPersisted()) {
							hostState.addDirtyNode(procNode);
						}
					}
				}
				// Diagnostic tallies: a leader (pid equals tgid) without a program path, and
				// records with or without all four ids.
				if (pbProc.getPid() == pbProc.getTgid() && !pbProgram.hasPath()) {
					hostState.tempRecoveredWithoutExe++;
				}
				if (uid != -1 && gid != -1 && euid != -1 && egid != -1) {
					hostState.tempRecoveredWithUid++;
				} else if(pbProc.getPid() == pbProc.getTgid()) {
					hostState.tempRecoveredWithoutUid++;
				}
				// Returns the backfill-only result; the finally block still appends periodic stop
				// events.
				if (!needFurtherProcess) {
					return highLevelEventList;
				}
			}
			// Only the first matching payload is handled, in this order. Process and network
			// payloads are always built; file, IPC, socket and bind payloads only when not
			// reporting in real time to BP.
			if (pEvent.hasProcStart()) {
				buildProcessOrThreadStart(srcProc, srcThread, pEvent, host, timestamp, isRecovered, highLevelEventList);										
			} else if (pEvent.hasProcEnd()) {
				boolean isExitGroup = true;
				// An end record without the flag is treated as the whole process exiting.
				if (pEvent.getProcEnd().hasIsExitGroup()) {
					isExitGroup = pEvent.getProcEnd().getIsExitGroup();
				}
				buildProcessEnd(srcProc, srcThread, isExitGroup, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (pEvent.hasProcExe()) {
				buildProcessExe(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasFileOpen()) { 
				buildFileOpen(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasFileClose()) {
				buildFileClose(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasFileDup()) {
				buildFileDup(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasFileFcntl()) {
				buildFileFcntl(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasIpc() && pEvent.getIpc().getType() == PBIPCEvent.IPCType.PIPE) {
				buildPipe(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasIpc() && pEvent.getIpc().getType() == IPCType.SOCK_PAIR) {
				buildSocketPair(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasIpc() && pEvent.getIpc().getType() == IPCType.SOCK) {
				buildIPCUDSocket(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (pEvent.hasNetwork()) {
				buildNetwork(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasSocket()) {
				// socket creation events are ignored
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasBind()) {
				buildBind(srcProc, srcThread, pEvent, timestamp, isRecovered, highLevelEventList);						
			} else if (!RTHTTPClient.isRealTimeReportToBP && pEvent.hasCpu()) {
			}
		} finally {
			List<HighLevelEvent> procEndEvents = processPeriodic(isRecovered, timestamp);
			if (procEndEvents != null) {
				highLevelEventList.addAll(procEndEvents);
			}
		}
		return highLevelEventList;
	}

	/**
	 * Removes exactly one pair of enclosing single quotes and leaves any other string unchanged,
	 * for example "'/usr/bin/env'" becomes "/usr/bin/env" while "/usr/bin/'x'" stays as is.
	 */
	private String processProgramPath(String path) {
		String ret = path;
		if (path.length() > 0 && path.charAt(0) == '\'' &&  path.charAt(path.length() - 1) == '\'') {
			ret = path.substring(1, path.length() - 1);
		}
		return ret;
	}
	
	/**
	 * With a port the bind is an inet listen; with a local path and no port it is a Unix-domain
	 * listen. A bind with neither emits nothing.
	 */
	private void buildBind(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBBindEvent pbBind = pEvent.getBind();
		// Descriptor numbers are scoped to the source process, so the same fd in another process
		// is a different descriptor.
		int fd = pbBind.getSockfd();
		HostIdent host = hostState.getHost();
		RegularDescriptor desc = new RegularDescriptor(srcProc, fd);
		// A local path without a port is the Unix-domain case. The descriptor is rebound to a
		// listening channel on that path, and the socket file on disk is also reported when the
		// agent attached it.
		if (pbBind.hasLocalPath() && !pbBind.hasLocalPort()) {
			String selfPath = pbBind.getLocalPath();
			UDChanIdent channel = new UDListeningChannel(srcProc, selfPath, 0);
			DescriptorResourceUpdate currentDesc = new DescriptorResourceUpdate(srcProc, srcThread, desc, channel, "bind", 0,
					timestamp);
			highLevelEventList.add(currentDesc);
			PBFileEvent pbFileEvent = pEvent.getFiles();
			int fileCount = pEvent.hasFiles() ? pbFileEvent.getFilesCount() : 0;
			if (fileCount > 0) {
				// The last attached file is taken to be the socket file itself; it is reported as
				// opened read/write on the bound descriptor.
				PBFile pbRealFile = pbFileEvent.getFiles(fileCount - 1);
				FileIdent realFileIdent = hostState.translateFileIdent(pbRealFile.getDev(), pbRealFile.getInode(), host);
				String originalPath = pbRealFile.getPath();
				String path = stripPath(originalPath);
				FilePathName filePathName = new FilePathName(realFileIdent, path);
				AccessRightSet arSet = new AccessRightSet();
				arSet.add(AccessRight.LINUX_READ);
				arSet.add(AccessRight.LINUX_WRITE);
				FileOpen fileOpen = new FileOpen(srcProc, srcThread, realFileIdent, desc, filePathName, arSet, "open", 0,
						timestamp);
				highLevelEventList.add(fileOpen);
				// With exactly two files, the first is reported as a write-open. This uses a
				// FileOpen constructor that takes the process instead of a descriptor. Three or
				// more files emit no such event.
				if (fileCount == 2) {
					PBFile pbDir = pbFileEvent.getFiles(0);
					FileIdent dirFileIdent = hostState.translateFileIdent(pbDir.getDev(), pbDir.getInode(), host);
					FilePathName dirPathName = new FilePathName(dirFileIdent, pbDir.getPath());
					AccessRightSet dirArSet = new AccessRightSet();
					dirArSet.add(AccessRight.LINUX_WRITE);
					FileOpen dirOpen = new FileOpen(srcProc, srcThread, dirFileIdent, srcProc, dirPathName, dirArSet,
							"open", timestamp);
					highLevelEventList.add(dirOpen);
				}
			}
		} else if (pbBind.hasLocalPort()) {
			// For inet binds the address text arrives in the local path field. An empty address
			// counts as an error and emits nothing, and so does one InetAddress cannot resolve.
			String selfIP = pbBind.getLocalPath().trim();
			int selfPort = pbBind.getLocalPort();
			if (selfIP.length() == 0) {
				hostState.incPBEventErrorCount();
				return;
			}
			INetChanIdent channel = null;
			try {
				// The listening channel records the local address and port only; the short 0 is
				// passed as given.
				channel = new INetListeningChannel(host, InetAddress.getByName(selfIP), selfPort, (short) 0);
			} catch (UnknownHostException e) {
				System.err.print("IP address unresolvable: ");
				System.err.println(e.getMessage());
				hostState.incPBEventErrorCount();
				return;
			}
			DescriptorResourceUpdate currentDesc = new DescriptorResourceUpdate(srcProc, srcThread, desc, channel, "bind", 0,
					timestamp);
			highLevelEventList.add(currentDesc);
		}
	}

	/**
	 * Turns an accept or connect record into channel events. Both addresses must be non-empty and
	 * resolvable and the protocol code must be 1 or 2; otherwise the error counter is bumped and
	 * nothing is emitted.
	 */
	private void buildNetwork(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBNetworkEvent pbNetwork = pEvent.getNetwork();
		int basefd = pbNetwork.getBasefd();
		// For accept this is the listening descriptor; for connect it is the socket being
		// connected.
		RegularDescriptor baseDesc = new RegularDescriptor(srcProc, basefd);
		String remoteIP = pbNetwork.getDestIP().trim();
		String selfIP = pbNetwork.getSourceIP().trim();
		int remotePort = pbNetwork.getDestPort();
		int selfPort = pbNetwork.getSourcePort();
		short proto;
		switch (pbNetwork.getType()) {
		case 1: // TCP
			proto = (short) INetChanIdent.PROTO_TCP;
			break;
		case 2: // UDP
			proto = (short) INetChanIdent.PROTO_UDP;
			break;
		default:
			Log.Warn("Unrecognized protocol %d", pbNetwork.getType());
			hostState.incPBEventErrorCount();
			return;
		}
		if (remoteIP.length() == 0 || selfIP.length() == 0) {
			hostState.incPBEventErrorCount();
			return;
		}
		// The same flag fixes the channel's direction and picks the accept or connect branch
		// below.
		boolean isIncoming = pbNetwork.getIsIncoming();
		INetChanIdent channel = null;
		try {
			InetAddress selfAddr = InetAddress.getByName(selfIP), remoteAddr = InetAddress.getByName(remoteIP);
			channel = new INetEstablishedChannel(hostState.getHost(), selfAddr, selfPort, remoteAddr,
					remotePort, proto, isIncoming);
		} catch (java.net.UnknownHostException e) {
			System.err.println("IP address unresolvable!");
			hostState.incPBEventErrorCount();
			return;
		}
		// An accept yields a new socket, a channel linking the listening descriptor to the new
		// one, and a read/write open of the new descriptor, added in that order. A negative new fd
		// rejects the whole event.
		if (isIncoming) {
			int newfd = pbNetwork.getSockfd();
			if (newfd < 0) {
				hostState.incPBEventErrorCount();
				return;
			}
			RegularDescriptor newDesc = new RegularDescriptor(srcProc, newfd);
			INetSocketIdent socket = new INetSocketIdent(srcProc);
			InetSocketCreate socketCreate = new InetSocketCreate(srcProc, srcThread, socket, "accept", 0, timestamp);
			InetChannelCreate channelCreate = new InetChannelCreate(srcProc, srcThread, channel, socket, baseDesc,
					newDesc, true, null, "accept", 0, timestamp);
			AccessRightSet readWriteArSet = new AccessRightSet();
			readWriteArSet.add(AccessRight.LINUX_READ);
			readWriteArSet.add(AccessRight.LINUX_WRITE);
			InetSocketOpen socketOpen = new InetSocketOpen(srcProc, srcThread, socket, newDesc, readWriteArSet,
					"accept", 0, timestamp);
			highLevelEventList.add(socketCreate);
			highLevelEventList.add(channelCreate);
			highLevelEventList.add(socketOpen);
		} else {
			// A connect makes no new descriptor; the existing one is rebound to the established
			// channel.
			DescriptorResourceUpdate currentDesc = new DescriptorResourceUpdate(srcProc, srcThread, baseDesc, channel,
					"connect", 0, timestamp);
			highLevelEventList.add(currentDesc);
		}
	}

	/**
	 * Unix-domain counterpart of buildNetwork. fd0 is the base descriptor and fd1 the descriptor
	 * returned by accept; either being negative when needed is an error. Paths are taken as
	 * reported, with no emptiness check.
	 */
	private void buildIPCUDSocket(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBIPCEvent pbIPC = pEvent.getIpc();
		boolean isIncoming = pbIPC.getIsIncoming();
		int basefd = pbIPC.getFd0();
		if (basefd < 0) {
			hostState.incPBEventErrorCount();
			return;
		}
		RegularDescriptor baseDesc = new RegularDescriptor(srcProc, basefd);
		String remotePath = pbIPC.getDestPath();
		String selfPath = pbIPC.getSourcePath();
		// The 0 is passed as given, matching the listening channel built in buildBind.
		UDChanIdent udChannel = new UDEstablishedChannel(srcProc, selfPath, remotePath, isIncoming, 0);
		if (isIncoming) {
			int newfd = pbIPC.getFd1();
			if (newfd < 0) {
				hostState.incPBEventErrorCount();
				return;
			}
			RegularDescriptor newDesc = new RegularDescriptor(srcProc, newfd);
			UDSocketIdent udSocket = new UDSocketIdent(srcProc);
			UDSocketCreate socketCreate = new UDSocketCreate(srcProc, srcThread, udSocket, "accept", 0, timestamp);
			UDChannelCreate channelCreate = new UDChannelCreate(srcProc, srcThread, udChannel, udSocket, baseDesc,
					newDesc, null, "accept", 0, timestamp);
			AccessRightSet readWriteArSet = new AccessRightSet();
			readWriteArSet.add(AccessRight.LINUX_READ);
			readWriteArSet.add(AccessRight.LINUX_WRITE);
			UDSocketOpen socketOpen = new UDSocketOpen(srcProc, srcThread, udSocket, newDesc, readWriteArSet, "accept",
					0, timestamp);
			highLevelEventList.add(socketCreate);
			highLevelEventList.add(channelCreate);
			highLevelEventList.add(socketOpen);
		} else {
			DescriptorResourceUpdate currentDesc = new DescriptorResourceUpdate(srcProc, srcThread, baseDesc, udChannel,
					"connect", 0, timestamp);
			highLevelEventList.add(currentDesc);
		}
	}

	/*
	 * distinguish socketpair events from pipe events, socketpair events indicate duplex communication
	 */
	private void buildSocketPair(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		// Both descriptors of a socket pair get read/write access, in contrast with buildPipe.
		PBIPCEvent pbIPC = pEvent.getIpc();
		int fd0 = pbIPC.getFd0();
		int fd1 = pbIPC.getFd1();
		// Packs fd0 into the high 32 bits and adds fd1, for example fd0 3 and fd1 4 give
		// 12884901888 + 4 = 12884901892, so the pair identifies the channel within the process.
		long portID = (((long) fd0) << 32) + (long) fd1;
		AnonChanIdent socketpair = new SocketPairIdent(srcProc, portID);
		AnonChannelCreate socketpairCreate = new AnonChannelCreate(srcProc, srcThread, socketpair, "socketpair", 0,
				timestamp);
		RegularDescriptor desc1 = new RegularDescriptor(srcProc, fd0);
		RegularDescriptor desc2 = new RegularDescriptor(srcProc, fd1);
		AccessRightSet readWriteArSet = new AccessRightSet();
		readWriteArSet.add(AccessRight.LINUX_READ);
		readWriteArSet.add(AccessRight.LINUX_WRITE);
		AnonChannelOpen anonOpen1 = new AnonChannelOpen(srcProc, srcThread, socketpair, desc1, readWriteArSet,
				"socketpair", 0, timestamp);
		AnonChannelOpen anonOpen2 = new AnonChannelOpen(srcProc, srcThread, socketpair, desc2, readWriteArSet,
				"socketpair", 0, timestamp);
		highLevelEventList.add(socketpairCreate);
		highLevelEventList.add(anonOpen1);
		highLevelEventList.add(anonOpen2);
	}

	/**
	 * Emits a pipe create and two opens: fd0 gets read access only and fd1 write access only,
	 * following the kernel's pipe(2) order. Identical descriptors are rejected as an error.
	 */
	private void buildPipe(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBIPCEvent pbIPC = pEvent.getIpc();
		int fd0 = pbIPC.getFd0();
		int fd1 = pbIPC.getFd1();
		// Same packing as buildSocketPair; computed before the check below but used only after it.
		long portID = (((long) fd0) << 32) + (long) fd1;
		if (fd0 == fd1) {
			hostState.incPBEventErrorCount();
			return;
		}
		AnonChanIdent pipe = new PipeIdent(srcProc, portID);
		AnonChannelCreate pipeCreate = new AnonChannelCreate(srcProc, srcThread, pipe, "pipe", 0, timestamp);
		RegularDescriptor desc1 = new RegularDescriptor(srcProc, fd0);
		RegularDescriptor desc2 = new RegularDescriptor(srcProc, fd1);
		AccessRightSet readArSet = new AccessRightSet();
		readArSet.add(AccessRight.LINUX_READ);
		AccessRightSet writeArSet = new AccessRightSet();
		writeArSet.add(AccessRight.LINUX_WRITE);
		AnonChannelOpen anonOpen1 = new AnonChannelOpen(srcProc, srcThread, pipe, desc1, readArSet, "pipe", 0,
				timestamp);
		AnonChannelOpen anonOpen2 = new AnonChannelOpen(srcProc, srcThread, pipe, desc2, writeArSet, "pipe", 0,
				timestamp);
		highLevelEventList.add(pipeCreate);
		highLevelEventList.add(anonOpen1);
		highLevelEventList.add(anonOpen2);
	}

	private void buildFileFcntl(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBFilefcntlEvent pbFctnl = pEvent.getFileFcntl();
		// The cmd and arg values from the agent are compared with the Linux constants held in
		// DescriptorPropertyOps.
		int fd = pbFctnl.getFd();
		RegularDescriptor desc = new RegularDescriptor(srcProc, fd);
		int cmd = pbFctnl.getCmd();
		int arg = pbFctnl.getArg();
		// Only F_SETFD commands produce an event. The descriptor is inheritable when the FD_CLOEXEC
		// bit of arg is clear, and other commands are ignored.
		if (cmd == DescriptorPropertyOps.LINUX_F_SETFD_INT
				&& (arg & DescriptorPropertyOps.LINUX_FD_CLOEXEC_INT) != 0) {
			DescriptorPropertyOps property = new DescriptorPropertyOps();
			property.setProperty(DescriptorPropertyOps.INHERITABLE, "false");
			// Uses "fcntl" as the operation name; buildFileOpen sets the same property under
			// "open" when a descriptor is created.
			DescriptorProperty descProperty = new DescriptorProperty(srcProc, srcThread, desc, property, "fcntl", 0
			, timestamp);
			highLevelEventList.add(descProperty);
		} else if (cmd == DescriptorPropertyOps.LINUX_F_SETFD_INT
				&& (arg & DescriptorPropertyOps.LINUX_FD_CLOEXEC_INT) == 0) {
			DescriptorPropertyOps property = new DescriptorPropertyOps();
			property.setProperty(DescriptorPropertyOps.INHERITABLE, "true");
			DescriptorProperty descProperty = new DescriptorProperty(srcProc, srcThread, desc, property, "fcntl", 0
			, timestamp);
			highLevelEventList.add(descProperty);
		}
	}

	private void buildFileDup(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		// Reports only the two descriptor numbers; the clone takes its resource from oldfd and
		// nothing about the file is looked up here.
		PBFileDupEvent pbFileDup = pEvent.getFileDup();
		int oldfd = pbFileDup.getOldfd();
		int newfd = pbFileDup.getNewfd();
		RegularDescriptor regularDesc = new RegularDescriptor(srcProc, oldfd);
		// The null argument is passed as given for every dup record.
		DescriptorClone descClone = new DescriptorClone(srcProc, srcThread, regularDesc, newfd, null, "dup", 0,
				timestamp);
		highLevelEventList.add(descClone);
	}

	private void buildFileClose(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		// Only the descriptor is removed here; the fd-to-path map kept in ProcessState is not
		// touched, so a later open of the same fd overwrites the entry.
		PBFileCloseEvent pbFileClose = pEvent.getFileClose();
		int fd = pbFileClose.getFd();
		RegularDescriptor regularDesc = new RegularDescriptor(srcProc, fd);
		DescriptorDelete descDelete = new DescriptorDelete(srcProc, srcThread, regularDesc, "close", 0, timestamp);
		highLevelEventList.add(descDelete);
	}

	/**
	 * Emits a file open, the inheritable flag for the new descriptor and, when a directory entry
	 * is attached, a write to that directory. The opened path is also recorded against the new fd
	 * for later openat calls.
	 */
	private void buildFileOpen(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBFileOpenEvent pbFileOpen = pEvent.getFileOpen();
		PBFileEvent pbFileEvent = pEvent.getFiles();
		int fileCount = pbFileEvent.getFilesCount();
		// No attached files or more than three files are reported on stderr and dropped without
		// touching the error counter.
		if (fileCount == 0) {
			System.err.println("FileCount == 0, likely proc file: " + pbFileOpen.getPath());
			return;
		} 
		if (fileCount > 3) {
			System.err.println("FileCount greater than 3 !!");
			return;
		}
		// The last attached file is the one actually opened; any earlier entries describe its
		// directory.
		PBFile pbRealFile = pbFileEvent.getFiles(fileCount-1);
		long inode = pbRealFile.getInode();
		if (inode == -1) {
			hostState.incPBEventErrorCount();
			return;
		}
		int fd = pbFileOpen.getFd();
		HostIdent host = hostState.getHost();
		FileIdent realFileIdent = hostState.translateFileIdent(pbRealFile.getDev(), inode, host);
		
		String originalPath = pbRealFile.getPath();
		// Only a leading and a trailing double quote are removed, unlike buildProcessExe, which
		// removes every double quote.
		String path = stripPath(originalPath);
		String syscallType=pbFileEvent.getSyscall();
		// Assumes the source already has a process state; build created one through
		// lookup_proc_and_create_if_missing before dispatching.
		ProcessState procState = hostState.getProcessState(srcProc);
		procState.getDescriptorMapElement(pbFileOpen.getBasefd());
		// Effectively true only for "openat". A relative path is joined to the path recorded for
		// the base descriptor unless that descriptor is AT_FDCWD or Integer.MAX_VALUE, e.g. basefd
		// 5 mapped to "/etc" and path "hosts" give "/etc/hosts". An absolute path is kept as is.
		if (!syscallType.equals("open") && syscallType.equals("openat")) {
			int basefd=pbFileOpen.getBasefd();
			// -100 is AT_FDCWD
			if (basefd!=-100&&
			    basefd!=Integer.MAX_VALUE) {
				String basepath = procState.getDescriptorMapElement(basefd);
				if (basepath != null && !path.startsWith("/")) {
					path = basepath + '/' + path;
				} 
			}			
		}
		//maintain the fd to filename mapping
		procState.putDescriptorMapElement(fd, path);
		
		FilePathName filePathName = new FilePathName(realFileIdent, path);
		// Both the access rights and the inheritable flag are derived from the same open flags by
		// hostState.
		AccessRightSet arSet = hostState.translateAccessRightSet(pbFileOpen.getFlags());
		RegularDescriptor desc = new RegularDescriptor(srcProc, fd);
		FileOpen fileOpen = new FileOpen(srcProc, srcThread, realFileIdent, desc, filePathName, arSet, "open", 0,
				timestamp);
		Boolean isInheritable = hostState.translateInheritable(pbFileOpen.getFlags());
		DescriptorPropertyOps property = new DescriptorPropertyOps();
		property.setProperty(DescriptorPropertyOps.INHERITABLE, isInheritable.toString());
		DescriptorProperty descProperty = new DescriptorProperty(srcProc, srcThread, desc, property, "open", 0, timestamp);
		// The property only updates descriptor state and does not add to the graph.
		descProperty.setNoGraphGen(true);
		highLevelEventList.add(fileOpen);
		highLevelEventList.add(descProperty);		
		// The first file is reported as written when two or three files are attached. The
		// directory path's length is passed as the size argument.
		if (fileCount >= 2) {
			PBFile pbDir = pbFileEvent.getFiles(0);
			FileIdent dirFileIdent = hostState.translateFileIdent(pbDir.getDev(), pbDir.getInode(), host);
			FileAccess dirWrite = new FileAccess(srcProc, srcThread, dirFileIdent, AccessRight.LINUX_WRITE, pbDir.getPath().length(), 0,
					"open", 0, timestamp);
			highLevelEventList.add(dirWrite);
		}
	}

	/**
	 * Reports an exec. File 0 is the executable and yields ProcessStart, named by the program path
	 * rather than the file's own path. Each later usable file yields an exec-right FileOpen.
	 * Recovered events are flagged and kept out of the graph.
	 */
	private void buildProcessExe(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBProcessEvent.PBProcessExecveEvent pbProcExe = pEvent.getProcExe();
		int fileCount = 0;
		PBFileEvent pbFileEvent = null;
		if (pEvent.hasFiles()) {
			pbFileEvent = pEvent.getFiles();
			fileCount = pbFileEvent.getFilesCount();
		}
		String exe = pbProcExe.getProgram().getPath();
		FilePathName exePath = null;
		boolean hasAppropriateFileIdent = false;
		for (int i = 0; i < fileCount; i++) {
			PBFile pbFile = pbFileEvent.getFiles(i);
			FileIdent fileIdent = hostState.translateFileIdent(pbFile.getDev(), pbFile.getInode(), hostState.getHost());
			// Files whose volume or data id could not be resolved are skipped without counting an
			// error.
			if (fileIdent.getContext() == null || fileIdent.getDataID() == -1) {
				continue;
			}
			String originalPath = pbFile.getPath();
			// Removes every double quote anywhere in the path.
			String path = originalPath.replaceAll("\"", "");
			FilePathName filePathName = new FilePathName(fileIdent, path);
			if (i == 0) {
				exePath = new FilePathName(fileIdent, exe);
				ProcessStart processStart = new ProcessStart(srcProc, srcThread, srcProc, fileIdent, exePath, null, null, null,
						"execve", 0, timestamp);
				processStart.setIsRecovered(isRecovered);
				processStart.setNoGraphGen(isRecovered);
				highLevelEventList.add(processStart);
				// If file 0 was skipped but a later file passes, this flag is still set by that
				// file, so FileOpen events are emitted with no ProcessStart.
				hasAppropriateFileIdent = true;
			} else { // log only the files after the initial exec syscall
				AccessRightSet arSet = new AccessRightSet();
				arSet.add(AccessRight.LINUX_EXEC);
				FileOpen open = new FileOpen(srcProc, srcThread, fileIdent, srcProc, filePathName, arSet, "execve", timestamp);
				open.setIsRecovered(isRecovered);
				open.setNoGraphGen(isRecovered);
				highLevelEventList.add(open);
				hasAppropriateFileIdent = true;
			}
		}
		// With no usable file at all, a ProcessStart is still emitted with the unknown file
		// identity so the exec is not lost.
		if (!hasAppropriateFileIdent) {
			exePath = new FilePathName(com.lorriren.asi.def.identity.FileIdent.Unkown, exe);
			ProcessStart processStart = new ProcessStart(srcProc, srcThread, srcProc, null, exePath, null, null, null,
					"execve", 0, timestamp);
			if(isRecovered) {
				processStart.setNoGraphGen(true);
				processStart.setIsRecovered(true);
			}
			highLevelEventList.add(processStart);
		}
	}

	private void buildProcessEnd(ProcessIdent srcProc, ThreadIdent srcThread, boolean isExitGroup, PBProcessEvent pEvent, long timestamp,
			boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		// Exit of the whole group ends the process and carries the exit code from the record; a
		// single thread exit ends only srcThread, which may be null on the tgid-less path.
		if (isExitGroup) {
			ProcessEnd processEnd = new ProcessEnd(srcProc, srcThread, srcProc, "exit_group", 0, pEvent.getExit(),timestamp);
			highLevelEventList.add(processEnd);
			System.err.println("Observed the end of process pid "+ srcProc.getPid() + ", from thread id " + (srcThread != null ? srcThread.getTid() : -1));
		} else {
			ThreadEnd threadEnd = new ThreadEnd(srcProc, srcThread, srcThread, "exit", 0, timestamp);
			highLevelEventList.add(threadEnd);
			System.err.println("Observed the end of thread id " + (srcThread == null ? -1 : srcThread.getTid() )+ ", in pid " + (srcProc == null ? -1 : srcProc.getPid()));
		}
	}

	/**
	 * Classifies a clone by the target's tgid. If it equals the source pid, the target is a thread
	 * of the source process. Any other tgid means a new process, reported with its leader thread.
	 * With no tgid only a process creation is emitted. For example, source pid 1200 and target pid
	 * 1205 with tgid 1200 give a thread; target 1300 with tgid 1300 gives a process plus thread
	 * 1300.
	 */
	private void buildProcessOrThreadStart(ProcessIdent srcProc, ThreadIdent srcThread, PBProcessEvent pEvent,
			HostIdent host, long timestamp, boolean isRecovered, List<HighLevelEvent> highLevelEventList) {
		PBProcessStartEvent pbProcStart = pEvent.getProcStart();
		PBASIProcess pbTarget = pbProcStart.getDest();		
		int targetTgid = pbTarget.hasTgid() ? pbTarget.getTgid() : -1;
		if (targetTgid != -1) {
			if(srcProc.getPid() == targetTgid) {
				ThreadIdent trgThread = new ThreadIdent(srcProc, pbTarget.getPid(), pbTarget.getStartTime());
				ThreadCreate threadCreate = new ThreadCreate(srcProc, srcThread, trgThread, null, "likely_clone", 0, timestamp);
				highLevelEventList.add(threadCreate);
				System.err.println("Observed the creation of thread pid " + trgThread.getTid());
			} else {
				ProcessIdent trgProc =  new ProcessIdent(host, pbTarget.getPid(), pbTarget.getStartTime());
				System.err.println("Observed the creation of process pid " + trgProc.getPid() );
				ProcessCreate processCreate =  new ProcessCreate(srcProc, srcThread, trgProc, srcProc, null, "likely_clone", 0, timestamp);
				ThreadIdent trgThread = new ThreadIdent(trgProc, pbTarget.getPid(), pbTarget.getStartTime());
				// The new thread is attributed to the new process, while the acting thread is
				// still the source thread.
				ThreadCreate threadCreate = new ThreadCreate(trgProc, srcThread, trgThread, null, "likely_clone", 0, timestamp);
				highLevelEventList.add(processCreate);
				highLevelEventList.add(threadCreate);
			}			
		} else { 
			// Without a tgid the target cannot be told apart as a thread, so it is always reported
			// as a process.
			ProcessIdent trgProc =  new ProcessIdent(host, pbTarget.getPid(), pbTarget.getStartTime());
			if (trgProc.getPid()==7306) {
				System.out.println(222222222);
			}
			ProcessCreate processCreate =  new ProcessCreate(srcProc, srcThread, trgProc, srcProc, null, "likely_clone", 0, timestamp);
			highLevelEventList.add(processCreate);
		}
	}

	/*
	 * Helper method to strip out the surrounding double quotes from file paths.
	 */
	private String stripPath(String originalPath) {

		/*
		 * If the original path is null or empty, return it.
		 */
		if ((originalPath == null) || (originalPath.length() == 0)) {
			return originalPath;
		}

		// The two anchors act independently, so a single leading or trailing quote is also
		// removed, for example "\"/tmp/a" becomes "/tmp/a"; quotes inside the path stay.
		return originalPath.replaceAll("^\"|\"$", "");
	}

	/**
	 * Pre-classifies an event without running the full build. Return 1 means the source is
	 * unknown, with its pid in result.pid. Return 2 means a process start whose events were added
	 * to result.highLevelEventList. Return 0 means any other event with a known source, or a
	 * recovered event under periodic reporting. The source resolution mirrors build except that no
	 * fresh identity is made when the pid and tid lookups fail.
	 */
	public int knownPIDOrProcessOrThreadCreate(PBEvent event, TryHandleResult result) {
		PBProcessEvent pEvent = event.getProcessEvent();
		long timestamp = event.getTimestamp();
		boolean isRecovered = event.hasIsRecovered() ? event.getIsRecovered() : false;
		if (pEvent.hasCpu()) {// cpu events are treated as recovered
			isRecovered = true;
		}
		HostIdent host = hostState.getHost();
		PBASIProcess pbProc = pEvent.getSource();
		int uid = pbProc.hasUid() ? pbProc.getUid() : -1;
		int gid = pbProc.hasGid() ? pbProc.getGid() : -1;
		int euid = pbProc.hasEuid() ? pbProc.getEuid() : -1;
		int egid = pbProc.hasEgid() ? pbProc.getEgid() : -1;
		int tgid = pbProc.hasTgid() ? pbProc.getTgid() : -1;
		long tg_startTs = pbProc.hasLeaderStartTime() ? pbProc.getLeaderStartTime() : 0;
		ProcessIdent srcProc = null;
		ThreadIdent srcThread = null;
		if (tgid == -1 || !(tgid > 0 && tgid < 65536)) {
			srcProc = new ProcessIdent(host, pbProc.getPid(), pbProc.getStartTime());
			// With recovered events under periodic reporting the pid/start-time identity is
			// accepted as is, and the state check below lets such events through.
			if (!isRecovered || !hostState.isPeriodicReporting()) {
				ProcessState procState = hostState.getProcessState(srcProc);
				if (procState == null) {
					srcThread = new ThreadIdent(srcProc, pbProc.getPid(), pbProc.getStartTime());
					procState = hostState.lookup_processState(srcThread);
					if (procState != null) {
						srcProc = new ProcessIdent(host, pbProc.getPid(), pbProc.getStartTime());
					} else {
						srcProc = hostState.getProcByPid(pbProc.getPid());
						// Unlike build, a failed tid lookup leaves srcProc null here, which yields
						// return 1.
						if (srcProc == null) {
							srcProc = hostState.getProcByTid(pbProc.getPid());
						}
					}
				}
			}
		} else {
			if (tg_startTs != 0 && tg_startTs <= 1592929089000L && tg_startTs >= 0) {
				srcProc = new ProcessIdent(host, tgid, tg_startTs);
			} else {
				srcProc = hostState.getProcessIdent(tgid);
				if (srcProc == null && tgid == pbProc.getPid()) {
					srcProc = new ProcessIdent(host, tgid, pbProc.getStartTime());
				}
			}
			srcThread = new ThreadIdent(srcProc, pbProc.getPid(), pbProc.getStartTime());
		}
		// Counted here as well, independently of build.
		hostState.incPBEventCount();
		if (null == srcProc) {
			hostState.incHLEventErrorCount();
			result.pid = (long) pbProc.getPid();
			return 1;
		}
		// Computed with the same rules as in build; the classification below does not read them.
		Ownership realOwner = new Ownership(new AccountIdentLinux(host, uid), new AccountIdentLinux(host, gid));
		Ownership effectiveOwner = new Ownership(new AccountIdentLinux(host, euid), new AccountIdentLinux(host, egid));
		if(pEvent.hasProcStart()) {			
			// Start events are built even when the source turns out to be unknown; a return of 1
			// then leaves them in result's list.
			buildProcessOrThreadStart(srcProc, srcThread, pEvent, host, timestamp, isRecovered, result.highLevelEventList);
			ProcessState procState = hostState.getProcessState(srcProc);
			// A recovered start from an unknown source is still accepted with 2.
			if (procState == null && !isRecovered) {
				result.pid = srcProc.getPid();
				return 1;
			}
			return 2;
		} else {
			ProcessState procState = hostState.getProcessState(srcProc);
			// Same state test as build's lookup gate: recovered events under periodic reporting
			// are never sent back as unknown.
			if (procState == null && (!isRecovered || !hostState.isPeriodicReporting())) {
				result.pid = srcProc.getPid();
				return 1;
			}
		}
		return 0;
	}

}
