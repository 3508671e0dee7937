// Stand-in for the BP server: the collector that the real-time reporter (BluePrintReporter, through
// RTHTTPClient) sends each new network connection to, one HTTP PUT per connection. It listens on
// 127.0.0.1 (port from the first argument, default 8090, as BP_port in RealTimeReporter.config),
// answers every request at once with 200, and prints each body decoded as a Network message.
package stubs;

import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.Network;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class BPServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            System.out.println(exchange.getRequestMethod() + " Network message:\n" + Network.parseFrom(body));
        });
        server.start();
        System.out.println("Stand-in BP server listening on 127.0.0.1:" + port);
    }
}
