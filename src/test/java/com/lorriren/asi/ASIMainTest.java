/*
 * Each test gets a fresh temporary folder for both the raw hour files and the graph store. The
 * static helpers build protobuf events for Linux agents and for two revisions of Windows agents,
 * write them with DatabaseRaw, run ASIMain.main on them and turn the resulting store into a set of
 * node and edge strings. The tests then assert on the presence of single strings. The last two
 * tests check the default graph store's creation and the listing of stored hour files by folder
 * and by date range.
 */
package com.lorriren.asi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorriren.asi.database.DatabaseRaw;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.rawdb.protobuf.Message.*;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent.*;
import com.lorriren.asi.storage.Neo4JStorage;
import com.lorriren.asi.storage.StorageManager;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.asi.reports.v28.pb2message.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.Transaction;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.tooling.GlobalGraphOperations;

/**
 * Hour files written through DatabaseRaw as the server stores them, mapped by ASIMain.main into a
 * graph store and read back with the embedded database.
 */
public class ASIMainTest {

    /** 2014-06-05 14:30 UTC, hour 10 in US/Eastern; Windows agents count from 1601. */
    static final long T = 1401978600000L, W = T + 11644473600000L;

    /**
     * Runs before every test, so no test sees another's files or store.
     */
    @Before
    public void setUp() throws Exception {
        // Cleared before each run, so every test starts from the same value of this flag.
        RTHTTPClient.isRealTimeReportToBP = false;
        // ASIUtil.dateToPath puts the hour folders under dataDirectory/data, so every write and
        // listing below stays inside this temporary folder.
        DatabaseRaw.dataDirectory = Files.createTempDirectory("asimain").toString();
        // The graph store lives in the same temporary folder, next to the data folder.
        ASIMain.DBfilename = new File(DatabaseRaw.dataDirectory, "graph_db").getPath();
    }

    /** Writes one blob per agent (agent id doubles as host id) and returns the hour file. */
    static String write(String ext, Object... agentAndBlob) throws Exception {
        // All blobs go to the hour of T; ext picks which file of that hour is used.
        DatabaseRaw db = DatabaseRaw.getDatabase(T, "", ext);
        for (int i = 0; i < agentAndBlob.length; i += 2) {
            // The agent id is passed twice, so it serves as the host id as well.
            db.write(1, 0, T, (String) agentAndBlob[i], (String) agentAndBlob[i], (byte[]) agentAndBlob[i + 1], T);
        }
        // Connections are released before the path is returned, so the generator reads the file
        // only after writing is done.
        DatabaseRaw.cleanupAllConnections();
        // T is 10:30 in US/Eastern, so with ext "L" the path ends in data/2014/06/05/10.L.sqlite,
        // and with an empty ext in 10.sqlite.
        return new File(DatabaseRaw.dataDirectory, "data/2014/06/05/10" + (ext.isEmpty() ? "" : "." + ext) + ".sqlite").getPath();
    }

    static byte[] deflate(byte[] b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream finishes the zlib data; without the close, toByteArray would miss the
        // end of the body.
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(b);
        }
        return out.toByteArray();
    }

    /** Runs the generator and describes the store: "agent:Label[/channel state]" per node, "src TYPE trg" per edge. */
    static Set<String> map(String... files) {
        // All given files are mapped in one run into the store at ASIMain.DBfilename.
        ASIMain.main(files);
        Set<String> graph = new HashSet<String>();
        // The store is opened again at the same path to read what main left in it.
        GraphDatabaseService db = new GraphDatabaseFactory().newEmbeddedDatabase(ASIMain.DBfilename);
        try (Transaction tx = db.beginTx()) {
            // Being a set, the description merges nodes with the same agent, label and state, so
            // the tests check which kinds of nodes and edges exist, not how many.
            for (Node n : GlobalGraphOperations.at(db).getAllNodes()) {
                graph.add(name(n));
            }
            for (Relationship r : GlobalGraphOperations.at(db).getAllRelationships()) {
                graph.add(name(r.getStartNode()) + " " + r.getType().name() + " " + name(r.getEndNode()));
            }
            tx.success();
        } finally {
            // Shut down even when reading fails, so the store is not left open.
            db.shutdown();
        }
        return graph;
    }

    static String name(Node n) {
        // Only the first label is used; a node without AGENT_ID shows "?", and a channel node
        // reads as, for example, "La:SocketChannelNode/SOCK_ESTABLISHED".
        return n.getProperty("AGENT_ID", "?") + ":" + n.getLabels().iterator().next().name()
                + (n.hasProperty("CHANNEL_STATE") ? "/" + n.getProperty("CHANNEL_STATE") : "");
    }

    static PBASIProcess proc(int pid, long start) {
        // tgid equals pid and the leader start equals the start, so each process is its own thread
        // group leader, owned by uid and gid 0.
        return PBASIProcess.newBuilder().setPid(pid).setTgid(pid).setStartTime(start).setLeaderStartTime(start)
                .setUid(0).setGid(0).setEuid(0).setEgid(0).build();
    }

    static PBEvent event(int dt, PBASIProcess source, PBProcessEvent.Builder pe) {
        // dt is a millisecond offset from T, and it also sets the order of events within one
        // report.
        return PBEvent.newBuilder().setTimestamp(T + dt).setProcessEvent(pe.setSource(source)).build();
    }

    static PBFileEvent.Builder files(String syscall, long inode, String path) {
        // One file on device "8:1" with mode 0644 and owner 0.
        return PBFileEvent.newBuilder().setSyscall(syscall)
                .addFiles(PBFile.newBuilder().setDev("8:1").setInode(inode).setPath(path).setMode(0644).setOuid(0).setOgid(0));
    }

    static PBNetworkEvent.Builder tcp(int basefd, int sockfd, String self, int selfPort, String peer, int peerPort, boolean in) {
        // The own endpoint goes in the source fields and the peer in the dest fields; the
        // accepting side gives the connecting side's pair reversed, with in set to true.
        return PBNetworkEvent.newBuilder().setType(1).setBasefd(basefd).setSockfd(sockfd).setSourceIP(self)
                .setSourcePort(selfPort).setDestIP(peer).setDestPort(peerPort).setIsIncoming(in);
    }

    /**
     * Host a: 100 forks 101, which execs /bin/cat, opens /etc/hosts; 100 connects to b. Host b: 200
     * binds port 80 and accepts a's connection.
     */
    static byte[][] linuxHosts() {
        // p101 starts at T, the fork event comes 1 ms later, and p100 and p200 started 9 s
        // earlier.
        PBASIProcess p100 = proc(100, T - 9000), p101 = proc(101, T), p200 = proc(200, T - 9000);
        PBEventArray a = PBEventArray.newBuilder()
                .addEvent(event(1, p100, PBProcessEvent.newBuilder().setProcStart(PBProcessStartEvent.newBuilder().setDest(p101))))
                .addEvent(event(2, p101, PBProcessEvent.newBuilder().setFiles(files("execve", 500, "/bin/cat"))
                        .setProcExe(PBProcessExecveEvent.newBuilder().setProgram(PBProgram.newBuilder().setPath("/bin/cat")))))
                .addEvent(event(3, p101, PBProcessEvent.newBuilder().setFiles(files("open", 600, "/etc/hosts"))
                        .setFileOpen(PBFileOpenEvent.newBuilder().setFd(3).setBasefd(-100).setFlags(0).setPath("/etc/hosts"))))
                .addEvent(event(4, p100, PBProcessEvent.newBuilder().setNetwork(tcp(4, -1, "127.0.0.1", 5555, "127.0.0.2", 80, false))))
                .build();
        // On host b, 200 accepts at T+5 through its bound socket, fd 3, into fd 5; that is 1 ms
        // after the connect, well inside the 60000 ms of ASIUtil.CHANNEL_MATCH_WINDOW.
        PBEventArray b = PBEventArray.newBuilder()
                .addEvent(event(1, p200, PBProcessEvent.newBuilder()
                        .setBind(PBBindEvent.newBuilder().setSockfd(3).setLocalPath("127.0.0.2").setLocalPort(80))))
                .addEvent(event(5, p200, PBProcessEvent.newBuilder().setNetwork(tcp(3, 5, "127.0.0.2", 80, "127.0.0.1", 5555, true))))
                .build();
        // The bytes are plain protobuf; each caller chooses how to store them.
        return new byte[][] { a.toByteArray(), b.toByteArray() };
    }

    @Test
    public void linuxFilesOfBothFormatsGiveProcessFileAndSocketNodesAndJoinTheConnectionEnds() throws Exception {
        byte[][] hosts = linuxHosts();
        // The server stores old-format reports inflated and re-serialised, L reports as the raw zlib body.
        String old = write("", "oa", com.lorriren.asi.server.message.Message.PBEventArray.parseFrom(hosts[0]).toByteArray(),
                "ob", com.lorriren.asi.server.message.Message.PBEventArray.parseFrom(hosts[1]).toByteArray());
        // The agent ids carry a prefix, "o" or "L", so the nodes from each file can be told apart
        // in the one store.
        String l = write("L", "La", deflate(hosts[0]), "Lb", deflate(hosts[1]));

        // Both formats are mapped in one run, so a missing edge can come only from that format's
        // own path through the code.
        Set<String> graph = map(old, l);
        for (String x : new String[] { "o", "L" }) {
            // The SOCK_ESTABLISHED node of each side is the end of one connection; the MediaEdges
            // below join the two ends in both directions.
            String a = x + "a:", b = x + "b:", aCh = a + "SocketChannelNode/SOCK_ESTABLISHED", bCh = b + "SocketChannelNode/SOCK_ESTABLISHED";
            for (String expected : new String[] { a + "ProcessNode ProcessCreateEventEdge " + a + "ProcessNode",
                    a + "FileNode FileExecEventEdge " + a + "ProcessNode", a + "FileNode FileOpenEventEdge " + a + "ProcessNode",
                    a + "ProcessNode InetChannelCreateEdge " + aCh, b + "ProcessNode InetChannelCreateEdge " + bCh,
                    b + "ProcessNode InetChannelBindEventEdge " + b + "SocketChannelNode/SOCK_LISTENING",
                    aCh + " MediaEdge " + bCh, bCh + " MediaEdge " + aCh }) {
                // The message holds the whole graph, so a failure shows what was built instead.
                assertTrue(expected + " in " + graph, graph.contains(expected));
            }
            // the bind carries a port, so it listens on inet and not on a Unix-domain path
            assertFalse(graph.contains(b + "ProcessNode UDChannelBindEventEdge " + b + "SocketChannelNode/SOCK_LISTENING"));
        }
    }

    static PB2Entity winProc(int pid) {
        return PB2Entity.newBuilder().setProcess(PB2ProcessIdent.newBuilder().setId(pid).setTs(W - 9000)).build();
    }

    static PB2ASIReportItem v28(int dt, PB2ObjectIdent target, PB2Operation.Builder op) {
        // Item 1 comes from process 4 and every later item from process 500, so 4 creates 500 and
        // 500 then acts on the file.
        return PB2ASIReportItem.newBuilder().setWhen(PB2TimeSeq.newBuilder().setTs(W + dt).setOrder(dt))
                .setEvent(PB2ASIEvent.newBuilder().setInitiator(winProc(dt == 1 ? 4 : 500)).setTarget(target).setOperation(op)).build();
    }

    /**
     * The older revision holds the same data in a who/when/what layout instead of initiator,
     * target and operation.
     */
    static pb2message.PB2ASIEvent v25(int dt, pb2message.PB2ObjectIdent target, pb2message.PB2Operation.Builder op) {
        return pb2message.PB2ASIEvent.newBuilder()
                .setWho(pb2message.PB2Entity.newBuilder().setProcess(pb2message.PB2ProcessIdent.newBuilder().setId(dt == 1 ? 4 : 500).setTs(W - 9000)))
                .setWhen(pb2message.PB2TimeSeq.newBuilder().setTs(W + dt).setOrder(dt))
                .setWhat(pb2message.PB2Action.newBuilder().setTarget(target).setOperation(op)).build();
    }

    /** In both revisions process 4 creates 500, which reads a file. */
    @Test
    public void windowsV25AndV28FilesGiveProcessAndFileNodes() throws Exception {
        // The volume (upper 1, lower 2) and file id 42 match file25 below, so both revisions
        // describe the same file.
        PB2ObjectIdent file28 = PB2ObjectIdent.newBuilder().setResource(PB2Resource.newBuilder().setStorage(PB2Storage.newBuilder()
                .setVolume(PB2VolumeIdent.newBuilder().setId(PB2UUID.newBuilder().setUpper(1).setLower(2)))
                .setFile(PB2FileIdent.newBuilder().setId(PB2UINT128.newBuilder().setLower(42))))).build();
        // Only this report names its revision; the second item asks for "Read-Data" with a data
        // size of 10.
        byte[] r28 = PB2ASIReportArray.newBuilder().setRevision("2.8")
                .addItem(v28(1, PB2ObjectIdent.newBuilder().setEntity(winProc(500)).build(), PB2Operation.newBuilder().setKind(PB2OperationKind.O_CR)))
                .addItem(v28(2, file28, PB2Operation.newBuilder().setKind(PB2OperationKind.O_SW)
                        .setArs(PB2AccessRightSet.newBuilder().addItem("Read-Data")).setDatasize(10)))
                .build().toByteArray();
        pb2message.PB2ObjectIdent file25 = pb2message.PB2ObjectIdent.newBuilder().setResource(pb2message.PB2Resource.newBuilder()
                .setStorage(pb2message.PB2Storage.newBuilder()
                        .setVolume(pb2message.PB2VolumeIdent.newBuilder().setId(pb2message.PB2UUID.newBuilder().setUpper(1).setLower(2)))
                        .setFile(pb2message.PB2FileIdent.newBuilder().setId(pb2message.PB2UINT128.newBuilder().setLower(42))))).build();
        byte[] r25 = pb2message.PB2ASIEventArray.newBuilder()
                .addEvents(v25(1, pb2message.PB2ObjectIdent.newBuilder().setEntity(pb2message.PB2Entity.newBuilder()
                        .setProcess(pb2message.PB2ProcessIdent.newBuilder().setId(500).setTs(W - 9000))).build(),
                        pb2message.PB2Operation.newBuilder().setKind(pb2message.PB2Operation.PB2OperationKind.O_CR)))
                .addEvents(v25(2, file25, pb2message.PB2Operation.newBuilder().setKind(pb2message.PB2Operation.PB2OperationKind.O_SW)
                        .setArs(pb2message.PB2AccessRightSet.newBuilder().addItem("Read-Data"))))
                .build().toByteArray();

        // Both reports are deflated and fall in the hour of T, under the extensions
        // "W2_10_2014-06-05" and "W".
        Set<String> graph = map(write("W2_10_2014-06-05", "w28", deflate(r28)), write("W", "w25", deflate(r25)));
        for (String a : new String[] { "w28:", "w25:" }) {
            // Both revisions must give the same two edges.
            assertTrue(a + " " + graph, graph.contains(a + "ProcessNode ProcessCreateEventEdge " + a + "ProcessNode"));
            assertTrue(a + " " + graph, graph.contains(a + "FileNode FileAccessEventEdge " + a + "ProcessNode"));
        }
    }

    /** A null store name means the default store, which is cleared and created like any other. */
    @Test
    public void nullStoreNameUsesTheDefaultStore() throws Exception {
        // A file put in the store folder beforehand shows whether the folder is emptied.
        File stale = new File(Neo4JStorage.STORE_DIR, "stale");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        // false and "Neo4J" are passed as they stand; the null name must pick the default folder
        // STORE_DIR.
        assertTrue(StorageManager.createDatabase(false, "Neo4J", null));
        StorageManager.shutdownDatabase();
        // The stale file is gone, so the folder was cleared, and the neostore file shows a new
        // store was made there.
        assertFalse(stale.exists());
        assertTrue(new File(Neo4JStorage.STORE_DIR, "neostore").exists());
    }

    /** Day folders and hour files come in name order; the end date is not included. */
    @Test
    public void storedHourFilesAreListedByFolderAndByDateRange() throws Exception {
        // T + 15 h is 05:30 UTC on June 6, which is 01:30 in US/Eastern, so hour 01 of day 06. The
        // two hour-10 files sort by name, "L" before "W".
        String[] hours = { "2014/06/05/09.sqlite", "2014/06/05/10.L.sqlite", "2014/06/05/10.W2_10_2014-06-05.sqlite",
                "2014/06/06/01.sqlite" };
        long[] ts = { T - 3600000, T, T, T + 15 * 3600000 };
        String[] ext = { "", "L", "W2_10_2014-06-05", "" };
        // Files are created in reverse order, so the test checks sorting and not creation order.
        for (int i = hours.length - 1; i >= 0; i--) {
            // Opening an hour is enough to create its file.
            DatabaseRaw.getDatabase(ts[i], "", ext[i]);
        }
        DatabaseRaw.cleanupAllConnections();
        String[] paths = new String[hours.length];
        for (int i = 0; i < hours.length; i++) {
            paths[i] = new File(DatabaseRaw.dataDirectory, "data/" + hours[i]).getAbsolutePath();
        }

        // Given the data directory, every hour file is listed as an absolute path.
        assertEquals(Arrays.asList(paths), ASIMain.enumerateSQLFiles(DatabaseRaw.dataDirectory));
        // The end day, 06-06, is left out, so only the three files of 06-05 remain.
        List<String> day5 = ASIMain.enumerateSQLFiles("2014-06-05", "2014-06-06");
        assertEquals(Arrays.asList(paths).subList(0, 3), day5);
        // A range that covers days without a folder, such as 06-04, still gives all four files.
        assertEquals(Arrays.asList(paths), ASIMain.enumerateSQLFiles("2014-06-04", "2014-06-07"));
    }
}
