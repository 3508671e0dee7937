// Stands in for a monitoring agent on a Linux or Windows host: it uploads reports to the
// backend server (com.lorriren.asi.server.Server) over one persistent HTTP connection.
package stubs;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.lorriren.asi.server.CustomHTTPHeaders;
import com.lorriren.asi.server.message.Message.PBEventArray;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2ASIEventArray;
import com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultBHttpClientConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.util.EntityUtils;

/**
 * Usage: Agent host port hostId-uuid agentId kind report.txtpb...
 * kind: linux (Linux PBEventArray, no OS headers), L (the same with X-OSV Linux, X-RSQ from the
 * array's seq), v25 or v28 (Windows, X-RSQ counting this run's reports from 1). Each report is read
 * in protobuf text format, serialised, deflated (zlib) and POSTed on the one connection; the agent id
 * the server answers is printed and used for the following requests.
 */
public class Agent implements AutoCloseable {
    /** Milliseconds from 1601-01-01 (Windows report time) to 1970-01-01. */
    static final long WINDOWS_EPOCH_OFFSET = 11644473600000L;

    final String hostID;
    String agentID;
    final String kind;
    int reportSeq = 0;
    final DefaultBHttpClientConnection conn = new DefaultBHttpClientConnection(8 * 1024);
    final HttpRequestExecutor executor = new HttpRequestExecutor();
    final HttpProcessor processor = HttpProcessorBuilder.create()
            .add(new RequestContent()).add(new RequestTargetHost()).add(new RequestConnControl()).build();
    final HttpCoreContext context = HttpCoreContext.create();

    public Agent(String host, int port, String hostID, String agentID, String kind) throws IOException {
        this.hostID = hostID;
        this.agentID = agentID;
        this.kind = kind;
        conn.bind(new Socket(host, port));
        context.setTargetHost(new HttpHost(host, port));
    }

    /** Parses a report in text format into the message type of this agent's kind. */
    public Message read(Reader text) throws IOException {
        Message.Builder builder;
        switch (kind) {
        case "linux":
        case "L":
            builder = PBEventArray.newBuilder();
            break;
        case "v25":
            builder = PB2ASIEventArray.newBuilder();
            break;
        case "v28":
            builder = PB2ASIReportArray.newBuilder();
            break;
        default:
            throw new IllegalArgumentException("kind must be linux, L, v25 or v28: " + kind);
        }
        TextFormat.merge(text, builder);
        return builder.build();
    }

    /** Sends one report and returns the agent id the server answered (or the current one). */
    public String send(Message report) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(body)) {
            report.writeTo(z);
        }
        BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/");
        request.setEntity(new ByteArrayEntity(body.toByteArray()));
        request.setHeader(CustomHTTPHeaders.hostID.key(), hostID);
        request.setHeader(CustomHTTPHeaders.agentID.key(), agentID);
        request.setHeader(CustomHTTPHeaders.time.key(), String.valueOf(System.currentTimeMillis()));
        if (!kind.equals("linux")) {
            long reportTime;
            if (kind.equals("L")) {
                request.setHeader(CustomHTTPHeaders.osVersion.key(), "Linux");
                reportSeq = ((PBEventArray) report).getSeq();
                reportTime = ((PBEventArray) report).getEvent(0).getTimestamp();
            } else if (kind.equals("v25")) {
                request.setHeader(CustomHTTPHeaders.osVersion.key(), "Windows");
                request.setHeader(CustomHTTPHeaders.protoRev.key(), "2.00.2014-01-31");
                reportSeq++;
                reportTime = ((PB2ASIEventArray) report).getEvents(0).getWhen().getTs() - WINDOWS_EPOCH_OFFSET;
            } else {
                request.setHeader(CustomHTTPHeaders.osVersion.key(), "Windows");
                request.setHeader(CustomHTTPHeaders.protoRev.key(), "2.10.2014-06-05");
                reportSeq++;
                reportTime = ((PB2ASIReportArray) report).getItem(0).getWhen().getTs() - WINDOWS_EPOCH_OFFSET;
            }
            request.setHeader(CustomHTTPHeaders.reportSeq.key(), String.valueOf(reportSeq));
            request.setHeader(CustomHTTPHeaders.reportTime.key(), String.valueOf(reportTime));
        }
        try {
            executor.preProcess(request, processor, context);
            HttpResponse response = executor.execute(request, conn, context);
            executor.postProcess(response, processor, context);
            EntityUtils.consume(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("server answered " + response.getStatusLine());
            }
            if (response.getFirstHeader(CustomHTTPHeaders.agentID.key()) != null) {
                agentID = response.getFirstHeader(CustomHTTPHeaders.agentID.key()).getValue();
            }
        } catch (org.apache.http.HttpException e) {
            throw new IOException(e);
        }
        return agentID;
    }

    @Override
    public void close() throws IOException {
        conn.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 6) {
            System.err.println("usage: Agent host port hostId-uuid agentId linux|L|v25|v28 report.txtpb...");
            System.exit(2);
        }
        try (Agent agent = new Agent(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4])) {
            for (int i = 5; i < args.length; i++) {
                try (Reader text = Files.newBufferedReader(Paths.get(args[i]))) {
                    System.out.println(args[i] + ": X-AID " + agent.send(agent.read(text)));
                }
            }
        }
    }
}
