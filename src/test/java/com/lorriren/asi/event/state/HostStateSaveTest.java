/*
 * Builds hosts by real mapping and then checks persistence, diagnostics and file modes. Windows
 * v2.8 items in protobuf text format go through WindowsASIEventProcessor, and a Linux sample goes
 * through EventOrganizer into an OrderedEventCallback. serializeAll and deserialize write and
 * reload the static host registry. Afterwards getHostStateAndCreateIfNotExist returns restored
 * objects by agent id.
 */
package com.lorriren.asi.event.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.TextFormat;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.def.identity.AccessControlListLinux;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.rawdb.EventOrganizer;
import com.lorriren.asi.rawdb.OrderedEventCallback;
import com.lorriren.asi.rawdb.protobuf.Message.PBEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBEventArray;
import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.pb2message;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

public class HostStateSaveTest {

    /**
     * Process 4 (ts 1) creates process 100 (ts 1000) at the first item time.
     */
    private static final String CREATE = "item { when { ts: 11644473601000 } event { initiator { process { id: 4 ts: 1 } }"
            + " target { entity { process { id: 100 ts: 1000 } } } operation { kind: O_CR } } }";

    /**
     * One second after CREATE, process 100 starts itself with the given executable path.
     */
    private static String start(String exe) {
        return "item { when { ts: 11644473602000 } event { initiator { process { id: 100 ts: 1000 } }"
                + " target { entity { process { id: 100 ts: 1000 } } }"
                + " operation { kind: O_TR_WT process { extop: Start } addrref { pathname { name: '" + exe + "' } } } } }";
    }

    /**
     * Merges the text items into a revision 2.8 report, so callers pass only item bodies.
     */
    private static void map(HostState host, String items) throws Exception {
        pb2message.PB2ASIReportArray.Builder report = pb2message.PB2ASIReportArray.newBuilder().setRevision("2.8");
        TextFormat.merge(items, report);
        new WindowsASIEventProcessor(host).process(report.build());
    }

    /** Maps the stand-in agent's Linux sample as the generator does: the shell's periodic report, a fork, a file and a connect. */
    private static HostState mapLinuxSample(String agentId) throws Exception {
        // The flag is static and RealTimePathTest turns it on, so it is cleared before mapping.
        RTHTTPClient.isRealTimeReportToBP = false;
        PBEventArray.Builder report = PBEventArray.newBuilder();
        // Resolved against the working directory.
        try (Reader text = Files.newBufferedReader(Paths.get("../../stubs/samples/linux.txtpb"))) {
            TextFormat.merge(text, report);
        }
        // The agent id fills both first arguments; finish is called after the last event and
        // before the host state is read.
        OrderedEventCallback callback = new OrderedEventCallback(agentId, agentId, "LINUX_PB1");
        EventOrganizer organizer = new EventOrganizer(callback);
        for (PBEvent event : report.getEventList()) {
            organizer.take(event);
        }
        organizer.finish();
        return callback.getHostState();
    }

    @Test
    public void aSavedHostIsRestoredUnderItsAgentIdWithItsProcesses() throws Exception {
        HostState saved = HostState.getHostStateAndCreateIfNotExist("agent-7", UUID.randomUUID(), "W2_10_2014-06-05");
        map(saved, CREATE + start("a.exe"));
        ProcessIdent p4 = new ProcessIdent(saved.getHost(), 4, 1L), p100 = new ProcessIdent(saved.getHost(), 100, 1000L);
        // Puts process 100 in the victim cache before saving, so the restore must bring back
        // cached processes as well as live ones.
        saved.moveProcessToVC(p100);
        HostState linux = mapLinuxSample("agent-8");
        // Every registered host goes into one file, including the Linux host mapped just above.
        HostState.serializeAll("hosts.ser");
        HostState.deserialize("hosts.ser");

        // Null host id and extension suffice because agent-7 already exists after the restore.
        HostState restored = HostState.getHostStateAndCreateIfNotExist("agent-7", null, null);
        assertNotSame(saved, restored);
        assertEquals(saved.getProcTable().keySet(), restored.getProcTable().keySet());
        assertEquals(p4, restored.getProcessIdent(4));
        assertEquals(saved.getSeq(), restored.getSeq());
        // Two items were processed: CREATE and the start of a.exe.
        assertEquals(2, restored.getPBEventCount());
        // the process left in the victim cache comes back with its executable
        assertFalse(restored.lookup_proc_and_create_if_missing(p100, null, null, null, null).isExeChanged("a.exe"));
        // and its node logs the next start against the restored host
        map(restored, start("b.exe"));
        // A start mapped after the restore raises no errors.
        assertEquals(0, restored.getPBEventErrorCount());
        assertFalse(restored.getProcessState(p100).isExeChanged("b.exe"));
        // the Linux shell recovered by the periodic report comes back with its command tokens
        HostState restoredLinux = HostState.getHostStateAndCreateIfNotExist("agent-8", null, null);
        assertNotSame(linux, restoredLinux);
        // Process 1200 in the sample is the shell.
        assertEquals(Arrays.asList("bash"), restoredLinux.getProcessState(restoredLinux.getProcessIdent(1200)).getProcNode().getCmdTokens());
    }

    @Test
    public void aSaveCutShortAfterItsHostCountIsReadWithoutAnException() throws Exception {
        // Holds only a host count of 1 and then ends where the first host should begin.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("cut.ser"))) {
            out.writeInt(1);
        }
        HostState.deserialize("cut.ser");
    }

    @Test
    public void diagnosticsAfterAMappingDescribeTheHostsTables() throws Exception {
        UUID hostId = UUID.randomUUID();
        map(HostState.getHostStateAndCreateIfNotExist("agent-9", hostId, "W2_10_2014-06-05"), CREATE + start("a.exe"));
        // a Linux host with files, a socket and a channel in its object table
        assertTrue(mapLinuxSample("agent-10").getObjTableSize() >= 2);

        // Both streams go to one buffer and are restored in finally, so output of all five calls
        // is checked together.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            HostState.printStatistics();
            HostState.printAllStateTableSize();
            HostState.printProcessExeNames();
            HostState.validate();
            HostState.printAllObject();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String text = buf.toString();
        // Two processes, 4 and 100, and no threads, since the Windows items create none.
        assertTrue(text, text.contains("------ Host ID : " + hostId + "-------\n\t# Processes = 2\n\t# Threads = 0"));
        assertTrue(text, text.contains("procTable size: 2"));
        assertTrue(text, text.contains("a.exe : 1"));
        // Validation must report no process missing from the process table.
        assertFalse(text, text.contains("doesn't exists in the process table"));
        assertTrue(text, text.contains("------- types -----------"));
    }

    @Test
    public void fileNodesOfAMappedLinuxReportKeepTheFilesModes() throws Exception {
        HostState linux = mapLinuxSample("agent-11");
        // Finds the file node through translateFileIdent with the device string "8:1" and a number
        // from the sample.
        FileNode hosts = (FileNode) linux.getObjectNode(linux.translateFileIdent("8:1", 262147, linux.getHost()));
        assertEquals(33188, ((AccessControlListLinux) hosts.getACL()).getPermissionBits());
    }
}
