/*
 * Starts the real server once for the class. A Backend.config in the working directory points the
 * data at a temporary directory and the port at one just found free, and real-time reporting is
 * turned off. The tests send sample reports through stubs.Agent and then read the hourly SQLite
 * files the server writes. awaitRows polls for these rows because they are stored some time after
 * the request.
 */
package com.lorriren.asi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.lorriren.asi.event.rt.RTHTTPClient;

import java.io.IOException;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.InflaterInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Agent;

/**
 * The server as its main starts it, on a free port, fed by the stand-in agent over loopback HTTP.
 */
public class ServerTest {
    static Path data;
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("server");
        // Port 0 makes the OS pick a free port; the socket is closed again so the server can bind
        // that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Overwrites any Backend.config in the working directory, where Server.main is expected to
        // read it.
        Files.write(Paths.get("Backend.config"), Arrays.asList("data_directory=" + data, "local_port=" + port));
        RTHTTPClient.isRealTimeReportToBP = false;
        // main has to return for the tests to run, so the server keeps running on other threads.
        Server.main(new String[0]);
    }

    static com.google.protobuf.Message sample(Agent agent, String name) throws IOException {
        // Text-format samples are read relative to the working directory and parsed by the agent's
        // read.
        try (Reader text = Files.newBufferedReader(Paths.get("../../stubs/samples", name))) {
            return agent.read(text);
        }
    }

    /** Rows (seq, data) of the agent in the hourly file, once the writer has stored at least n. */
    static List<Object[]> awaitRows(String file, String agentID, int n) throws Exception {
        // Fixed date path: the files are named for the samples' timestamps (see the US/Eastern
        // note below), not for the day the test runs.
        Path db = data.resolve("data/2025/06/15").resolve(file);
        List<Object[]> rows = new ArrayList<Object[]>();
        // Up to 100 polls, 100 ms apart (about ten seconds); rows are reread from scratch each
        // round, so a partial earlier read is discarded.
        for (int i = 0; i < 100 && rows.size() < n; i++) {
            Thread.sleep(100);
            rows.clear();
            if (!Files.exists(db)) {
                continue;
            }
            // An SQLException, as when the file exists before its table does, is swallowed and the
            // next round retries.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
                    PreparedStatement q = c.prepareStatement("select seq, data from events where agent_id = ? order by id")) {
                q.setString(1, agentID);
                ResultSet rs = q.executeQuery();
                while (rs.next()) {
                    rows.add(new Object[] { rs.getLong(1), rs.getBytes(2) });
                }
            } catch (java.sql.SQLException notYetCreated) {
            }
        }
        return rows;
    }

    @Test
    public void linuxReportIsStoredInflatedUnderTheNewIdAndARepeatedSeqOnlyOnce() throws Exception {
        try (Agent agent = new Agent("127.0.0.1", port, UUID.randomUUID().toString(), "0", "linux")) {
            com.lorriren.asi.server.message.Message.PBEventArray report =
                    (com.lorriren.asi.server.message.Message.PBEventArray) sample(agent, "linux.txtpb");
            String id = agent.send(report);
            // The id "0" asks for a new one, and the reply is 16 characters long.
            assertNotEquals("0", id);
            assertEquals(16, id.length());
            // The same report again with the same seq, then a copy with seq 2.
            agent.send(report);
            agent.send(report.toBuilder().setSeq(2).build());

            // 2025-06-15 15:06 UTC is 11:06 US/Eastern. One writer takes the requests in order, so
            // two rows mean the repeat has been dealt with.
            List<Object[]> rows = awaitRows("11.sqlite", id, 2);
            // Only seq 1 and seq 2 are stored, and the stored bytes parse directly as a
            // PBEventArray with the same event count as the report sent.
            assertEquals(1L, rows.get(0)[0]);
            assertEquals(2L, rows.get(1)[0]);
            assertEquals(report.getEventCount(), com.lorriren.asi.rawdb.protobuf.Message.PBEventArray.parseFrom((byte[]) rows.get(0)[1]).getEventCount());
        }
    }

    @Test
    public void windowsV28ReportIsStoredAsSentInItsRevisionFile() throws Exception {
        try (Agent agent = new Agent("127.0.0.1", port, UUID.randomUUID().toString(), "0", "v28")) {
            com.google.protobuf.Message report = sample(agent, "v28.txtpb");
            String id = agent.send(report);

            // The Windows file name carries the report revision; its data is inflated before
            // parsing and must equal the report sent.
            List<Object[]> rows = awaitRows("11.W2_10_2014-06-05.sqlite", id, 1);
            assertEquals(1, rows.size());
            assertEquals(report, com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.parseFrom(
                    new InflaterInputStream(new java.io.ByteArrayInputStream((byte[]) rows.get(0)[1]))));
        }
    }

    @Test
    public void secondLiveConnectionOfTheSamePairIsRefused() throws Exception {
        String host = UUID.randomUUID().toString();
        try (Agent first = new Agent("127.0.0.1", port, host, "0", "linux")) {
            com.google.protobuf.Message report = sample(first, "linux.txtpb");
            String id = first.send(report);
            try (Agent second = new Agent("127.0.0.1", port, host, id, "linux")) {
                second.send(report);
                fail("a second live connection of " + id + " must be refused");
            } catch (IOException expected) {
            }
            // After the refusal, the first connection still works and keeps its id.
            assertEquals(id, first.send(report));
        }
    }
}
