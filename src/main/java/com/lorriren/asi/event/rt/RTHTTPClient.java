/*
 * Holds the report server's address and port and the enable flag as static fields, loaded from a
 * properties file when the class is first loaded. It sends byte payloads to that server with HTTP
 * PUT. Each instance owns its own HTTP client and RTPolicy; send asks the policy before each
 * request and reports the outcome back to it, so backoff is per instance.
 */
package com.lorriren.asi.event.rt;

import com.google.protobuf.ByteString;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RTHTTPClient {

    public static String serverIP = "localhost";
    public static int port = 80;
    public static boolean isRealTimeReportToBP = false;

    static {
        readConf();
    }

    HttpClient client= null;
    RTPolicy policy;

    public RTHTTPClient() {
        client = new DefaultHttpClient();
        policy = new RTPolicy();
    }

    /**
     * The file is read relative to the working directory; if it is missing, the stack trace is
     * printed and the defaults localhost, 80 and disabled stay in effect.
     */
    private static void readConf() {
        // read server information and whether real-time reporting is enabled or not
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream("RealTimeReporter.config")) {
            //load a properties file
            prop.load(in);

            //get the server ip info
            String serverNameOrIP = prop.getProperty("BP_server");
            if (serverNameOrIP != null) {
                    // An unresolvable name throws UnknownHostException, an IOException, so the
                    // port and flag settings below are skipped too.
                    InetAddress address = InetAddress.getByName(serverNameOrIP);
                    serverIP = address.getHostAddress();
                    System.out.println("real time blueprint server: " + serverIP);
            }
            String portStr = prop.getProperty("BP_port");
            if (portStr != null) {
                // A non-numeric BP_port throws NumberFormatException, which the catch below does
                // not handle, so class initialization fails.
                port = Integer.valueOf(portStr);
                System.out.println("real time blueprint server port: " + port);
            }
            String realTimeReportStr = prop.getProperty("real_time_reporting_to_BP");
            System.out.println("real time reporting to BP enabled: " + realTimeReportStr);
            if (realTimeReportStr != null) {
                // Boolean.valueOf gives true only for "true" in any letter case.
                isRealTimeReportToBP = Boolean.valueOf(realTimeReportStr);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void send(ByteString val) {
        System.out.println("trying to send data to " + serverIP + ":" + port);
        if (policy.tryLater()) {
            return;
        }

        HttpPut httpPut = new HttpPut("http://" + serverIP + ":" + port);
        try {
            httpPut.setEntity(new ByteArrayEntity(val.toByteArray()));
            HttpResponse response = client.execute(httpPut);
            // Consuming the body releases the connection so the client can run the next request.
            EntityUtils.consumeQuietly(response.getEntity());
            System.out.println(response.getStatusLine());
            // Any response, whatever its status code, counts as success and resets the
            // consecutive-failure count.
            policy.clearConsecutiveFailure();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            System.exit(-1);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            policy.incrementFailure();
        } catch (IOException e) {
            e.printStackTrace();
            policy.incrementFailure();
        }
    }
}
