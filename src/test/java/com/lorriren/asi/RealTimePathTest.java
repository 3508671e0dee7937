/*
 * Starts one loopback HTTP receiver for the whole class and points the static RTHTTPClient
 * settings at it, so every decoded Network message from any PUT lands in one shared queue. Helpers
 * build Linux event arrays or Windows v2.8 report arrays and deflate them. Reports are fed either
 * through a running Server, whose forwarded frame is read back off a socket, or straight into
 * RTConsumer. assertReported then takes the next queued message in arrival order. Because the
 * client settings are static, a test that changes the port puts it back.
 */
package com.lorriren.asi;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.Network;
import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.PBRNetworkStartEvent;
import com.lorriren.asi.rawdb.EventOrganizer;
import com.lorriren.asi.rawdb.protobuf.Message.PBASIProcess;
import com.lorriren.asi.rawdb.protobuf.Message.PBEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBEventArray;
import com.lorriren.asi.rawdb.protobuf.Message.PBProcessEvent;
import com.lorriren.asi.rawdb.protobuf.Message.PBProgram;
import com.lorriren.asi.rtforwarder.message.MessageBetweenForwarderAndBpreporter.PBRequestObject;
import com.lorriren.asi.server.Server;
import com.sun.net.httpserver.HttpServer;
import com.zenlerex.am.asi.reports.v28.pb2message.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The real-time path: server, forwarder, reporter (RTConsumer) and BluePrintReporter, whose PUTs a
 * loopback receiver decodes. Each report opens 127.0.0.1:40000 -> 127.0.0.2:80 from pid 4242.
 */
public class RealTimePathTest {

    /**
     * Filled on the receiver's handler thread and drained by the tests, so assertReported can wait
     * for a PUT that arrives asynchronously.
     */
    private static final BlockingQueue<Network> received = new LinkedBlockingQueue<Network>();
    /**
     * Fixed once at class load, so event times, the start time of pid 4242 and the timestamp
     * headers share one base; for example X-LTS is sent as T - 60000 and checked again after
     * forwarding.
     */
    private static final long T = System.currentTimeMillis();

    @BeforeClass
    public static void startReceiver() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read from getAddress after
        // start.
        HttpServer bp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bp.createContext("/", exchange -> {
            // The whole body is parsed as a Network message; if parsing throws, add is never
            // reached and the waiting test gets null.
            received.add(Network.parseFrom(exchange.getRequestBody().readAllBytes()));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        bp.start();
        // These fields are static, so every RTHTTPClient in the JVM reads the same address, port
        // and reporting flag.
        RTHTTPClient.serverIP = "127.0.0.1";
        RTHTTPClient.port = bp.getAddress().getPort();
        RTHTTPClient.isRealTimeReportToBP = true;
    }

    /**
     * Closing the DeflaterOutputStream in try-with-resources finishes the compressed stream;
     * reading bytes before the close would give a truncated body.
     */
    private static byte[] deflate(MessageLite message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
            message.writeTo(out);
        }
        return bytes.toByteArray();
    }

    /**
     * Each process event gets the same source process: pid 4242, uid 1000, started 5 s before T.
     */
    private static PBEvent.Builder event(long ts, PBProcessEvent.Builder processEvent) {
        return PBEvent.newBuilder().setTimestamp(ts)
                .setProcessEvent(processEvent.setSource(PBASIProcess.newBuilder().setPid(4242).setStartTime(T - 5000).setUid(1000)));
    }

    /** A periodic report: the snapshot makes pid 4242 known, then it connects; an event a window later applies it. */
    private static PBEventArray linuxReport() {
        // Seq 7 matches the X-RSQ header and the value checked on the forwarded frame. Events fall
        // at T, T+1, T+2 and T+2+WindowMs, and the network event carries the endpoints that
        // assertReported checks.
        return PBEventArray.newBuilder().setSeq(7)
                .addEvent(PBEvent.newBuilder().setTimestamp(T).setHostInfoUpdateEvent(PBEvent.PBHostInfoUpdateEvent.getDefaultInstance()))
                .addEvent(event(T + 1, PBProcessEvent.newBuilder().setProcExe(PBProcessEvent.PBProcessExecveEvent.newBuilder()
                        .setProgram(PBProgram.newBuilder().setPath("/usr/bin/curl")))).setIsRecovered(true))
                .addEvent(event(T + 2, PBProcessEvent.newBuilder().setNetwork(PBProcessEvent.PBNetworkEvent.newBuilder().setType(1)
                        .setBasefd(3).setSourceIP("127.0.0.1").setSourcePort(40000).setDestIP("127.0.0.2").setDestPort(80))))
                .addEvent(event(T + 2 + EventOrganizer.WindowMs, PBProcessEvent.newBuilder().setCpu(PBProcessEvent.PBCpuEvent.getDefaultInstance())))
                .build();
    }

    private static void assertReported(String hostID, String agentID, String os) throws InterruptedException {
        // poll returns null after 10 s without a PUT, and the next line then fails with a
        // NullPointerException.
        Network network = received.poll(10, TimeUnit.SECONDS);
        assertEquals(hostID, network.getHostInfo().getHostID());
        assertEquals(agentID, network.getHostInfo().getAgentID());
        assertEquals(os, network.getHostInfo().getOS());
        PBRNetworkStartEvent start = network.getNetworkStart();
        // Joining the endpoints into one string shows every field on a mismatch; the event was
        // built with type 1, yet type 6 is expected here.
        assertEquals("127.0.0.1:40000 -> 127.0.0.2:80, type 6", start.getSourceIP() + ":" + start.getSourcePort()
                + " -> " + start.getDestIP() + ":" + start.getDestPort() + ", type " + start.getType());
        assertEquals(4242, network.getProcess().getPid());
    }

    @Test
    public void serverForwardsALinuxReportWhoseConnectionTheReporterReports() throws Exception {
        // Binding port 0 and closing the socket yields a port number to hand the server through
        // its config.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Written into the working directory before Server.main runs, naming the port the agent
        // request below connects to.
        Files.write(Paths.get("Backend.config"), ("data_directory=rt-data\nlocal_port=" + port + "\n").getBytes());
        Server.main(new String[0]);

        String hostID = UUID.randomUUID().toString();
        // Kept so the forwarded frame's data can be compared byte for byte with what was sent.
        byte[] body = deflate(linuxReport());
        HttpURLConnection agent = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        agent.setRequestMethod("PUT");
        agent.setDoOutput(true);
        agent.setRequestProperty("X-HID", hostID);
        agent.setRequestProperty("X-AID", "0000000000000000");
        agent.setRequestProperty("X-OSV", "Linux");
        agent.setRequestProperty("X-RSQ", "7");
        agent.setRequestProperty("X-RTS", String.valueOf(T));
        agent.setRequestProperty("X-LTS", String.valueOf(T - 60000));
        agent.getOutputStream().write(body);
        assertEquals(200, agent.getResponseCode());
        // Read from the response rather than reusing the id sent, and the forwarded frame must
        // carry this same value.
        String agentID = agent.getHeaderField("X-AID");

        PBRequestObject p;
        // The frame is a 4-byte big-endian length from readInt followed by that many bytes, parsed
        // as a PBRequestObject.
        try (DataInputStream in = new DataInputStream(new Socket("127.0.0.1", 8081).getInputStream())) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            p = PBRequestObject.parseFrom(frame);
        }
        assertEquals(hostID, p.getHostID());
        assertEquals(agentID, p.getAgentID());
        assertEquals(ByteString.copyFrom(body), p.getData());
        assertEquals(7, p.getSeq());
        assertEquals("Linux", p.getOS());
        assertEquals("L", p.getFileExtension());
        // With delta d, getLocalTimestamp() is T - 60000 + d, so subtracting d gives back the
        // X-LTS value.
        assertEquals(T - 60000, p.getLocalTimestamp() - p.getTimeDelta());
        // The X-RTS value T shifted by the same delta d.
        assertEquals(T + p.getTimeDelta(), p.getAdjustedEventTimestamp());

        // The frame's fields go to RTConsumer in the order read, so its PUT reaches the shared
        // queue.
        new RTConsumer().consume(p.getHostID(), p.getAgentID(), p.getData().toByteArray(), p.getSeq(), p.getOS(), p.getFileExtension());
        assertReported(hostID, agentID, "Linux");
    }

    /** A BP server reply that the client takes as a protocol error (303 with no Location) is a failed send, not the reporter's end. */
    @Test
    public void protocolErrorFromTheBPServerIsAFailedSend() throws Exception {
        // Answers every request with 303, no body and no Location header.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            exchange.sendResponseHeaders(303, -1);
            exchange.close();
        });
        bad.start();
        // Saved and restored so later tests still reach the shared receiver.
        int port = RTHTTPClient.port;
        RTHTTPClient.port = bad.getAddress().getPort();
        // The test passes only if send returns without throwing; an empty payload is enough to
        // make the request.
        new RTHTTPClient().send(ByteString.EMPTY);
        RTHTTPClient.port = port;
        bad.stop(0);
    }

    /** Windows keeps addresses and ports little-endian: 127.0.0.1 is 0x0100007F, port 80 is 0x5000. */
    @Test
    public void windowsV28ConnectionIsReported() throws Exception {
        // Local port trace: 40000 is 0x9C40, Integer.reverseBytes gives 0x409C0000, and the
        // unsigned shift by 16 leaves 0x409C. The remote 0x0200007F follows the same layout for
        // 127.0.0.2.
        PB2INet4ChannelIdent channel = PB2INet4ChannelIdent.newBuilder().setProto(6)
                .setLocalIP(0x0100007F).setRemoteIP(0x0200007F).setLocalPort(Integer.reverseBytes(40000) >>> 16).setRemotePort(0x5000).build();
        // An outgoing O_CR by process 4242 on the channel above.
        PB2ASIEvent connect = PB2ASIEvent.newBuilder()
                .setInitiator(PB2Entity.newBuilder().setProcess(PB2ProcessIdent.newBuilder().setId(4242).setTs(1)))
                .setTarget(PB2ObjectIdent.newBuilder().setResource(PB2Resource.newBuilder().setCommunication(PB2Communication.newBuilder()
                        .setChannel(PB2CommChannel.newBuilder().setNetchan(PB2NetworkChannel.newBuilder().setInet4(channel))))))
                .setOperation(PB2Operation.newBuilder().setKind(PB2OperationKind.O_CR)
                        .setInetchan(PB2INetChannelData.newBuilder().setRole(PB2ChannelRole.ROLE_OUTGOING)))
                .build();
        PB2ASIReportArray report = PB2ASIReportArray.newBuilder().setRevision("2.8")
                .addItem(PB2ASIReportItem.newBuilder().setWhen(PB2TimeSeq.newBuilder().setTs(T + 11644473600000L).setOrder(1)).setEvent(connect))
                .build();
        String hostID = UUID.randomUUID().toString();
        // The OS given is "Windows 7", but assertReported expects "Windows" in the reported host
        // info.
        new RTConsumer().consume(hostID, "windows-agent", deflate(report), 1, "Windows 7", "W2_10_2014-06-05");
        assertReported(hostID, "windows-agent", "Windows");
    }
}
