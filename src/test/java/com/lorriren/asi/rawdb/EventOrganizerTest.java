/*
 * Feeds built PBEvents into an EventOrganizer placed in front of a Recorder, which logs each
 * event's timestamp and then passes the event to OrderedEventCallback.handle. The tests check
 * which events are applied and in what order. setUp makes a fresh callback and organizer for each
 * test and registers process 100 with the host state. The tests expect take to buffer and sort
 * events within EventOrganizer.WindowMs and MaxOrdered, to hold events of unknown processes until
 * their fork or until finish, and never to reorder events across a host info update; finish
 * applies whatever is still held.
 */
package com.lorriren.asi.rawdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorriren.asi.def.identity.AccountIdentLinux;
import com.lorriren.asi.def.identity.DescriptorPropertyOps;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.event.state.ProcessState;
import com.lorriren.asi.rawdb.protobuf.Message.PBASIProcess;
import com.lorriren.asi.rawdb.protobuf.Message.PBEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBFile;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The organizer in front of the real callback, whose applied events are recorded by timestamp.
 * Process 100 is known from the start; 200 becomes known when 100 forks it; 300 never does.
 */
public class EventOrganizerTest {

    /**
     * Static counter, so each Recorder gets distinct agent and host names.
     */
    private static int nAgent = 0;

    private static class Recorder extends OrderedEventCallback {
        final List<Long> applied = new ArrayList<Long>();

        Recorder() {
            super("organizer-test-" + nAgent, "host-" + nAgent++, "Linux");
        }

        @Override
        public int handle(PBEvent event) {
            applied.add(event.getTimestamp());
            return super.handle(event);
        }
    }

    private Recorder callback;
    private EventOrganizer organizer;

    @Before
    public void setUp() {
        callback = new Recorder();
        organizer = new EventOrganizer(callback);
        HostIdent host = callback.getHostState().getHost();
        // Every account role uses the id -1.
        Ownership unknown = new Ownership(new AccountIdentLinux(host, -1), new AccountIdentLinux(host, -1));
        // Registers pid 100 with start time 1000, which is what proc(100) sends (100 * 10), so
        // events from 100 refer to an already known process.
        callback.getHostState().lookup_proc_and_create_if_missing(new ProcessIdent(host, 100, 1000L), null, unknown, unknown, unknown);
    }

    private static PBASIProcess proc(int pid) {
        // The start time is derived from the pid: 200 starts at 2000 and 300 at 3000, so each pid
        // gives one fixed ident.
        return PBASIProcess.newBuilder().setPid(pid).setStartTime(pid * 10L).build();
    }

    /** A cpu report of pid, which changes nothing. */
    private static PBEvent cpu(long ts, int pid) {
        return PBEvent.newBuilder().setTimestamp(ts)
                .setProcessEvent(PBProcessEvent.newBuilder().setSource(proc(pid)).setCpu(PBProcessEvent.PBCpuEvent.getDefaultInstance()))
                .build();
    }

    private static PBEvent fork(long ts, int pid, int child) {
        return PBEvent.newBuilder().setTimestamp(ts)
                .setProcessEvent(PBProcessEvent.newBuilder().setSource(proc(pid))
                        .setProcStart(PBProcessEvent.PBProcessStartEvent.newBuilder().setDest(proc(child))))
                .build();
    }

    private static PBEvent open(long ts, String syscall, int fd, int basefd, int flags, String path) {
        // Always from pid 100; the file record reuses fd as its inode, and path is used both for
        // the file and for the open.
        return PBEvent.newBuilder().setTimestamp(ts).setProcessEvent(PBProcessEvent.newBuilder().setSource(proc(100))
                .setFiles(PBProcessEvent.PBFileEvent.newBuilder().setSyscall(syscall).addFiles(PBFile.newBuilder().setDev("8:1").setInode(fd).setPath(path)))
                .setFileOpen(PBProcessEvent.PBFileOpenEvent.newBuilder().setFd(fd).setBasefd(basefd).setFlags(flags).setPath(path))).build();
    }

    private static PBEvent fcntl(long ts, int fd, int cmd, int arg) {
        return PBEvent.newBuilder().setTimestamp(ts).setProcessEvent(PBProcessEvent.newBuilder().setSource(proc(100))
                .setFileFcntl(PBProcessEvent.PBFilefcntlEvent.newBuilder().setFd(fd).setCmd(cmd).setArg(arg))).build();
    }

    /** Close-on-exec, from the open flags or from fcntl F_SETFD, makes a descriptor not inheritable. */
    @Test
    public void descriptorsFollowCloseOnExecAndOpenatKeepsAnAbsolutePath() {
        // fd 3 is /etc; fd 4 opens /etc/hosts with close-on-exec in its flags; fd 5 opens "passwd"
        // relative to fd 3, so its path is expected to become /etc/passwd.
        for (PBEvent e : Arrays.asList(open(1, "open", 3, -100, 0, "/etc"),
                open(2, "openat", 4, 3, DescriptorPropertyOps.LINUX_O_CLOEXEC, "/etc/hosts"), open(3, "openat", 5, 3, 0, "passwd"),
                fcntl(4, 3, DescriptorPropertyOps.LINUX_F_SETFD_INT, DescriptorPropertyOps.LINUX_FD_CLOEXEC_INT),
                fcntl(5, 4, 3, 0))) { // F_GETFL (3) shares a bit with F_SETFD (2)
            organizer.take(e);
        }
        // finish applies everything still buffered, so the descriptor map is read only after all
        // five events.
        organizer.finish();
        ProcessIdent p100 = new ProcessIdent(callback.getHostState().getHost(), 100, 1000L);
        ProcessState p = callback.getHostState().getProcessState(p100);
        assertEquals("/etc/hosts", p.getDescriptorMapElement(4));
        assertEquals("/etc/passwd", p.getDescriptorMapElement(5));
        // fd 3 loses inheritability through F_SETFD with FD_CLOEXEC, and fd 4 through its open
        // flags. The F_GETFL call with arg 0 on fd 4 would clear the flag if it were read as
        // F_SETFD, so fd 4 staying not inheritable shows that it is not read that way.
        assertFalse(p.getDescriptorState(new RegularDescriptor(p100, 3)).isInheritable());
        assertFalse(p.getDescriptorState(new RegularDescriptor(p100, 4)).isInheritable());
        assertTrue(p.getDescriptorState(new RegularDescriptor(p100, 5)).isInheritable());
    }

    @Test
    public void appliesInTimestampOrderAndHoldsUnknownProcessesUntilTheirCreateOrFinish() {
        // Taken in order: 30 and 20 from known 100, 5 from unknown 200, the fork at 10 that makes
        // 200 known, and 7 from 300, which never becomes known.
        for (PBEvent e : Arrays.asList(cpu(30, 100), cpu(5, 200), fork(10, 100, 200), cpu(20, 100), cpu(7, 300))) {
            organizer.take(e);
        }
        assertTrue(callback.applied.isEmpty());
        // The expected order puts 5 right after the fork at 10, not before it as its timestamp
        // alone would; 20 and 30 follow in timestamp order, and 7 comes last.
        organizer.finish();
        // 5 waits for the fork of 200; 7 waits for a create that never comes, so finish applies it
        assertEquals(Arrays.asList(10L, 5L, 20L, 30L, 7L), callback.applied);
    }

    @Test
    public void noEventIsMovedAcrossAHostInfoUpdate() {
        organizer.take(cpu(50, 100));
        // The update at 40 is taken after 50 and before 45.
        organizer.take(PBEvent.newBuilder().setTimestamp(40)
                .setHostInfoUpdateEvent(PBEvent.PBHostInfoUpdateEvent.getDefaultInstance()).build());
        organizer.take(cpu(45, 100));
        organizer.finish();
        // 45 is lower than 50 but is not moved before it, because that would cross the update
        // taken between them.
        assertEquals(Arrays.asList(50L, 40L, 45L), callback.applied);
    }

    @Test
    public void bothBuffersReleaseEventsWhileReportsKeepComingWithoutFinish() {
        // ordering window: an event is applied once one WindowMs later has been taken
        organizer.take(cpu(20, 100));
        // 20 then 10 are taken, then 10 + WindowMs: only 10 lies a full window before the newest,
        // so it alone is applied and 20 stays held.
        organizer.take(cpu(10, 100));
        organizer.take(cpu(10 + EventOrganizer.WindowMs, 100));
        assertEquals(Arrays.asList(10L), callback.applied);
        organizer.finish();
        // The organizer is reused after finish; only the record of applied timestamps is reset.
        callback.applied.clear();
        // within the window, past MaxOrdered events the earliest is applied
        for (int i = 0; i < EventOrganizer.MaxOrdered; i++) {
            // Timestamps fall from 5000 to 5000 - MaxOrdered + 1, so the lowest held one is the
            // last taken.
            organizer.take(cpu(5000 - i, 100));
        }
        assertTrue(callback.applied.isEmpty());
        organizer.take(cpu(4500, 100));
        // With MaxOrdered = N, taking 4500 applies 5001 - N, the lowest of the first N, and not
        // the newly taken 4500.
        assertEquals(Arrays.asList(5000L - EventOrganizer.MaxOrdered + 1), callback.applied);

        organizer.finish();
        callback.applied.clear();
        // unknown processes: once more are held than allowed, the one held longest is applied
        for (int i = 0; i <= EventOrganizer.MaxOrdered + EventOrganizer.MaxHeld; i++) {
            // Each event comes from a different unknown pid (1000 + i), so each one is held;
            // MaxOrdered + MaxHeld + 1 events in all.
            organizer.take(cpu(10000 + i, 1000 + i));
        }
        // Only the first one taken, at 10000, has been applied.
        assertEquals(Arrays.asList(10000L), callback.applied);
    }
}
