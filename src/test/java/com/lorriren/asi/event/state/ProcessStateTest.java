/*
 * Gives each test a fresh Linux host with process 100 (start 1000), owned by uid and gid 0, and
 * its main thread. The process holds two file opens, each processed as a FileOpen event. Tests
 * then run fork, exec, exit, thread and channel events and read the ProcessState, DescriptorState
 * and ObjectState tables directly. Several tests check that generated delete and end events change
 * nothing until they are processed. The last test uses its own Windows host for channel access
 * edges and ownership updates.
 */
package com.lorriren.asi.event.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.alias.DescriptorProperty;
import com.lorriren.asi.def.event.alias.DescriptorResourceUpdate;
import com.lorriren.asi.def.event.communication.channel.host.UDChannelCreate;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelAccess;
import com.lorriren.asi.def.event.communication.socket.UDSocketCreate;
import com.lorriren.asi.def.event.communication.socket.UDSocketOpen;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.event.entity.process.ProcessStart;
import com.lorriren.asi.def.event.entity.thread.ThreadCreate;
import com.lorriren.asi.def.event.entity.thread.ThreadEnd;
import com.lorriren.asi.def.event.storage.FileOpen;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.entity.thread.ThreadCreateEventEdge;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AccountIdentLinux;
import com.lorriren.asi.def.identity.AccountIdentWindows;
import com.lorriren.asi.def.identity.DescriptorPropertyOps;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.FilePathName;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.NameIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDListeningChannel;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.def.identity.VolumeIdent;

import java.net.InetAddress;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

/**
 * Descriptor tables on fork, exec and exit, and thread bookkeeping, driven by the events that use
 * them. The parent holds fd 3 (inheritable) on fileA and fd 4 (not inheritable) on fileB.
 */
public class ProcessStateTest {

    /**
     * Static so every test gets a new agent id; hosts come from a registry keyed by agent id that
     * lives across tests, and a reused id would return an earlier test's host.
     */
    private static int nHost = 0;

    private HostState host;
    private ProcessIdent parent;
    private ThreadIdent mainThread;
    private ProcessState pState;
    private FileIdent fileA, fileB;
    private RegularDescriptor fd3, fd4;

    @Before
    public void setUp() {
        host = HostState.getHostStateAndCreateIfNotExist("ps-test-" + nHost++, UUID.randomUUID(), "Linux");
        parent = new ProcessIdent(host.getHost(), 100, 1000L);
        mainThread = new ThreadIdent(parent, 100, 1000L);
        Ownership owner = new Ownership(new AccountIdentLinux(host.getHost(), 0), new AccountIdentLinux(host.getHost(), 0));
        // Creates the process state with the main thread and the same owner in all three ownership
        // slots.
        pState = host.lookup_proc_and_create_if_missing(parent, mainThread, owner, owner, owner);
        // Both files share the volume parsed from "8:1" and differ only in the numbers 11 and 12.
        fileA = new FileIdent(VolumeIdent.parseLinuxDev("8:1", host.getHost()), 11);
        fileB = new FileIdent(VolumeIdent.parseLinuxDev("8:1", host.getHost()), 12);
        fd3 = open(3, fileA, true);
        fd4 = open(4, fileB, false);
    }

    private RegularDescriptor open(int fd, FileIdent file, boolean inheritable) {
        // The object state is registered first, so FileOpen finds an existing object to reference.
        host.registerState(file, new ObjectState(file, new FileNode(file, host)));
        RegularDescriptor desc = new RegularDescriptor(parent, fd);
        // No thread; the path is /tmp/f plus the fd, e.g. /tmp/f3 for fileA.
        new FileOpen(parent, null, file, desc, new FilePathName(file, "/tmp/f" + fd), new AccessRightSet(), "open", 0, 10)
                .process(host);
        // Set after the open on the descriptor state the open created; the flag is passed as a
        // string.
        pState.getDescriptorState(desc).setInheritable(String.valueOf(inheritable));
        return desc;
    }

    @Test
    public void forkCopiesEveryDescriptorAndTheChildHoldsItsOwnReferences() {
        ProcessIdent child = new ProcessIdent(host.getHost(), 200, 2000L);
        new ProcessCreate(parent, null, child, parent, null, "clone", 0, 20).process(host);

        ProcessState cState = host.getProcessState(child);
        // The child holds the same descriptor identities as the parent, fd 3 and fd 4.
        assertEquals(pState.getDescriptorSet(), cState.getDescriptorSet());
        DescriptorState parentFd4 = pState.getDescriptorState(fd4), childFd4 = cState.getDescriptorState(fd4);
        // Each process has its own descriptor state object, while both point at the same file
        // ident.
        assertNotSame(parentFd4, childFd4);
        assertSame(fileB, childFd4.getReferencedObject());
        // Flags are copied as they stand: off for fd 4, on for fd 3.
        assertFalse(childFd4.isInheritable());
        assertTrue(cState.getDescriptorState(fd3).isInheritable());
        // The file's object state records the child's own hold on fd 3, so references are tracked
        // per process.
        assertTrue(host.getObjectState(fileA).getDescriptors(child).contains(fd3));
        // the child's flag is its own
        childFd4.setInheritable("true");
        assertFalse(parentFd4.isInheritable());
    }

    @Test
    public void execQueuesDeletesOfNonInheritableDescriptorsOnly() {
        // Without an exe path this event only serves as the cause whose afterList collects the
        // deletes.
        HighLevelEvent cause = new ProcessStart(parent, null, parent, null, null, null, null, null, "exec", 0, 30);
        pState.deleteNonInheritableDescs(cause);
        // One delete, for fd 4, the only non-inheritable descriptor.
        assertEquals(1, cause.afterList.size());
        assertTrue(pState.isUsed(fd4)); // removed only when the delete runs

        // A full exec to /bin/ls, processed against the host, drops fd 4 and records the new
        // executable.
        new ProcessStart(parent, null, parent, null, new PathNameAddress(host.getHost(), "/bin/ls"), null, null, null, "exec", 0, 30)
                .process(host);
        assertTrue(pState.isUsed(fd3));
        assertFalse(pState.isUsed(fd4));
        // Once fd 4 is gone, nothing references fileB.
        assertTrue(host.getObjectState(fileB).hasNoReference());
        assertFalse(pState.isExeChanged("/bin/ls"));
        // isExeChanged is false for the recorded path and true for any other.
        assertTrue(pState.isExeChanged("/bin/sh"));
    }

    @Test
    public void exitDeletesAllDescriptorsAndEndsAllThreads() {
        ThreadIdent second = new ThreadIdent(parent, 101, 1001L);
        // Adds thread 101 to the existing process, giving two threads.
        host.lookup_proc_and_create_if_missing(parent, second, null, null, null);

        HighLevelEvent cause = new ProcessEnd(parent, null, parent, "exit_group", 0, 0, 40);
        List<HighLevelEvent> dels = pState.deleteAllDescriptors(cause);
        List<HighLevelEvent> ends = pState.genThreadEnds(cause);
        // One delete per descriptor and one end per thread.
        assertEquals(2, dels.size());
        assertEquals(2, ends.size());
        // the events do the removal, so the tables are untouched until they run
        assertEquals(2, pState.getDescriptorSet().size());
        assertEquals(2, pState.threadCount());

        // Processing the exit removes the process from the host, empties its tables and releases
        // both files.
        cause.process(host);
        assertNull(host.getProcessState(parent));
        assertTrue(pState.hasNoDescriptors());
        assertTrue(pState.getThreads().isEmpty());
        assertNull(host.getThreadNode(second));
        assertTrue(host.getObjectState(fileA).hasNoReference());
        assertTrue(host.getObjectState(fileB).hasNoReference());
    }

    @Test
    public void aFileWithNoOwnerYetHasItsOwnershipChangedByAKnownOwner() {
        // fileA was registered with no owner, so any known owner, here uid and gid 0, counts as a
        // change.
        assertTrue(host.getObjectState(fileA).isOwnershipChanged(host.translateOwnership(0, 0)));
    }

    @Test
    public void removeAllThreadsUnregistersThemSoTheyCanBeAddedAgain() {
        assertTrue(pState.hasThread(mainThread));
        assertFalse(pState.hasThread(null));
        // addThread returns false for a thread already present, and true once it has been removed.
        assertFalse(pState.addThread(mainThread));

        pState.removeAllThreads(host);
        // The thread node leaves the host as well as the process's own list.
        assertNull(host.getThreadNode(mainThread));
        assertEquals(0, pState.threadCount());
        assertTrue(pState.addThread(mainThread));
    }

    @Test
    public void descriptorEventsOfAProcessWithNoStateAreCountedAsErrors() {
        // Process 300 has no state, so both descriptor events have no process to act on.
        ProcessIdent unknown = new ProcessIdent(host.getHost(), 300, 3000L);
        RegularDescriptor fd = new RegularDescriptor(unknown, 3);
        new DescriptorProperty(unknown, null, fd, new DescriptorPropertyOps(), "fcntl", 0, 50).process(host);
        new DescriptorResourceUpdate(unknown, null, fd, new UDListeningChannel(unknown, "/tmp/s", 1), "connect", 0, 50).process(host);
        // Each failed event adds one to the host's high-level error count.
        assertEquals(2, host.getHLEventErrorCount());
    }

    @Test
    public void threadsAreDrawnAndTheLastOneToEndEndsTheProcess() {
        ThreadIdent second = new ThreadIdent(parent, 101, 1001L);
        // The main thread creates thread 101, which adds a ThreadCreateEventEdge to the host
        // graph.
        new ThreadCreate(parent, mainThread, second, null, "clone", 0, 50).process(host);
        assertTrue(host.getEdges().stream().anyMatch(e -> e instanceof ThreadCreateEventEdge));

        new ThreadEnd(parent, second, second, "exit", 0, 60).process(host);
        // One of two threads ended, so the same process state remains.
        assertSame(pState, host.getProcessState(parent));
        new ThreadEnd(parent, mainThread, mainThread, "exit", 0, 70).process(host);
        // The last thread ended, so the process state is removed.
        assertNull(host.getProcessState(parent));
    }

    @Test
    public void aUDChannelOnASocketAlreadyOpenNeedsNoRepair() {
        UDSocketIdent socket = new UDSocketIdent(parent);
        RegularDescriptor fd5 = new RegularDescriptor(parent, 5);
        // The socket is created and opened on fd 5 before the bind, so checkError finds everything
        // in place.
        new UDSocketCreate(parent, null, socket, "socket", 0, 50).process(host);
        new UDSocketOpen(parent, null, socket, fd5, AccessRightSet.LINUX_RW, "socket", 0, 50).process(host);
        UDChannelCreate create = new UDChannelCreate(parent, null, new UDListeningChannel(parent, "/tmp/s", 1), socket, fd5, null, null, "bind", 0, 60);
        assertEquals(ErrorStatus.NO_ERROR, create.checkError(host, parent));
    }

    @Test
    public void windowsChannelAccessLinksProcessAndChannelAndOwnerUpdatesKeepTheAccessOwner() throws Exception {
        HostState win = HostState.getHostStateAndCreateIfNotExist("ps-test-w" + nHost++, UUID.randomUUID(), "W2_10_2014-06-05");
        ProcessIdent proc = new ProcessIdent(win.getHost(), 500, 5000L);
        // Access and real ownership use different accounts so the final assertion can tell which
        // one the node keeps.
        Ownership access = new Ownership(new AccountIdentWindows(win.getHost(), "S-1-5-18"), new AccountIdentWindows(win.getHost(), "S-1-5-32"));
        Ownership real = new Ownership(new AccountIdentWindows(win.getHost(), "S-1-5-19"), new AccountIdentWindows(win.getHost(), "S-1-5-33"));
        win.lookup_proc_and_create_if_missing(proc, null, access, real, real);
        INetEstablishedChannel chan = new INetEstablishedChannel(proc, InetAddress.getByName("10.0.0.1"), 5555,
                InetAddress.getByName("10.0.0.2"), 80, (short) 6);
        new InetChannelAccess(proc, null, chan, AccessRight.GENERIC_READ, 10, 0, "recv", 0, 50).process(win);
        // The newest edge is the last in the host's edge list, here the one from the receive.
        _BaseEdge edge = win.getEdges().get(win.getEdges().size() - 1);
        assertSame(win.getObjectNode(chan), edge.getTargetNode());

        MetaOwnership mo = new MetaOwnership();
        mo.put(NameIdent.ActionUser, new AccountIdentWindows(win.getHost(), "S-1-5-20"));
        // ActionUser names yet another account; afterwards the node still reports the access
        // ownership given at creation.
        proc.ctrlMetaAccessIdent(win, null, mo);
        assertEquals(access, win.getProcNode(proc).getAccessOwner());
    }
}
