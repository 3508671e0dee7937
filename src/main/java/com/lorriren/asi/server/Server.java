/*
 * Starts the back end: reads Backend.config, starts a logger thread, a database writer thread and,
 * when enabled, a real-time forwarder listening thread, then registers a JVM shutdown hook and
 * starts the HTTP listener. The listener accepts sockets on localPort and hands each bound
 * connection to its own WorkerThread. All workers share one HttpService, whose registry routes
 * every request to one HttpHandler, and one Authenticator. A worker handles requests on its
 * connection until it closes, then passes the hostID and agentID found in its context to the
 * authenticator's cleanup. ReadConf must run before the listener is built, because the listener
 * binds whatever localPort holds at that moment.
 */
package com.lorriren.asi.server;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.database.DatabaseRaw;
import com.lorriren.asi.database.DatabaseWriterThread;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.logger.ASILoggerThread;
import com.lorriren.asi.rtforwarder.RTForwarderListeningThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.SyncBasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ImmutableHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class Server {

	/**
	 * Used by ReadConf to log the data directory and by the listener loop to log the exceptions it
	 * swallows.
	 */
	protected static final GroupLogger Log = new GroupLogger("Config");

    /**
     * One authenticator shared by every worker thread; each worker calls its cleanup once when its
     * connection ends.
     */
    private static Authenticator auth = Authenticator.getAuthenticator();

    /**
     * Values in milliseconds; the listener applies this as SO_TIMEOUT, so a connection idle for
     * more than 50 s makes the blocked read throw and ends its worker.
     */
    static int readWriteTimeout = 50000;
    static int connectTimeout = 3000;
    /**
     * Default listening port, replaced by local_port from Backend.config when that key is present.
     */
    static int localPort = 8000;

    public static void main(String[] args) throws Exception {
    	// Runs first so that DatabaseRaw.dataDirectory and localPort are set before any thread or
    	// socket uses them.
    	ReadConf();
    	
        ASILoggerThread loggerThread = new ASILoggerThread();
        loggerThread.start();
        
        // Only a fixed 100 ms pause between thread starts; nothing here checks that the logger
        // thread is ready.
        Thread.sleep(100);
        
        // b) Start up database writer thread
        DatabaseWriterThread writerThread = new DatabaseWriterThread();
        writerThread.start();
        Thread.sleep(100);
        
        // c) Start up real time detection listening thread
        if (com.lorriren.asi.event.rt.RTHTTPClient.isRealTimeReportToBP){
        	RTForwarderListeningThread forwarderListeningThread = new RTForwarderListeningThread();
        	forwarderListeningThread.start();
        }
        
        // Runs at JVM exit, including after Ctrl-C, and closes every connection DatabaseRaw
        // tracks.
        Runtime.getRuntime().addShutdownHook(new Thread() {
		    @Override
		    public void run() {
		        System.out.println("Running Shutdown Hook to clean DB connections");
		        DatabaseRaw.cleanupAllConnections();
		    }
		});
        
        // The ServerSocket is bound inside this constructor, so a port already in use throws out
        // of main after the other threads have already started.
        Thread t = new RequestListenerThread(localPort, ".");
        // Non-daemon, so the JVM keeps running after main returns.
        t.setDaemon(false);
        t.start();

    }

    /**
     * Serves every request on a single client connection, one request at a time.
     */
    static class WorkerThread extends Thread {

        private final HttpService httpservice;
        private final HttpServerConnection conn;

        public WorkerThread(final HttpService httpservice, final HttpServerConnection conn) {
            super();
            this.httpservice = httpservice;
            this.conn = conn;
        }

        @Override
        public void run() {
            System.out.println("New connection thread");
            // A single context lives for the whole connection, so attributes set by one request,
            // such as hostID and agentID, are still there for later requests and for the cleanup
            // in finally.
            HttpContext context = new BasicHttpContext(null);
            context.setAttribute("firstRequest", true);
            try {
                // Keep-alive is decided by the DefaultConnectionReuseStrategy given to
                // HttpService; once it closes the connection, isOpen turns false and the loop
                // ends.
                while (!Thread.interrupted() && this.conn.isOpen()) {
                    this.httpservice.handleRequest(this.conn, context);
                }
            } catch (ConnectionClosedException ex) {
                System.err.println("Client closed connection");
            } catch (IOException ex) {
                System.err.println("I/O error: " + ex.getMessage());
            } catch (HttpException ex) {
                System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
            } finally {
                // Runs however the loop ended. hostID and agentID are null unless something stored
                // them in the context.
                try {
                    String hostID = (String)context.getAttribute("hostID");
                    String agentID = (String)context.getAttribute("agentID");
                    // Receives null for either ID that no request stored, for example when the
                    // client disconnects before its first request completes.
                    auth.cleanup(hostID, agentID);
                    // Closes the socket without a graceful close; an IOException from this call or
                    // from cleanup is swallowed.
                    this.conn.shutdown();
                } catch (IOException ignore) {
                }
            }
        }

    }

    /**
     * Accepts connections and starts one WorkerThread per client; it has no pool and no limit on
     * concurrent workers.
     */
    static class RequestListenerThread extends Thread {

        private final ServerSocket serversocket;
        private final HttpParams params;
        private final HttpService httpService;

        /**
         * docroot is passed to HttpHandler only; the listener itself does not read it.
         */
        public RequestListenerThread(int port, final String docroot) throws IOException {
            this.serversocket = new ServerSocket(port);
            this.params = new SyncBasicHttpParams();
            // The same params object is used by every bound connection and by HttpService, so one
            // change here applies to every client.
            this.params
                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, readWriteTimeout)
                    .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout)
                    .setBooleanParameter(CoreConnectionPNames.SO_REUSEADDR, true)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "HttpComponents/1.1");

            // Set up the HTTP protocol processor
            HttpProcessor httpproc = new ImmutableHttpProcessor(new HttpResponseInterceptor[]{
                new ResponseDate(),
                new ResponseServer(),
                new ResponseContent(),
                new ResponseConnControl()});

            // Set up request handlers
            HttpRequestHandlerRegistry reqistry = new HttpRequestHandlerRegistry();
            // The "*" pattern matches every request URI, so a single HttpHandler instance serves
            // all paths.
            reqistry.register("*", new HttpHandler(docroot));

            // Set up the HTTP service
            this.httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory(), reqistry, this.params);
        }

        @Override
        public void run() {
            System.out.println("Listening on port " + this.serversocket.getLocalPort());
            // accept blocks until a client connects; the interrupt check runs only between
            // connections.
            while (!Thread.interrupted()) {
                try {
                    // Set up HTTP connection
                    Socket socket = this.serversocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    System.out.println("Incoming connection from " + socket.getInetAddress());
                    try {
                        // If binding fails, the socket is closed here and the exception rethrown,
                        // so the IOException handler below logs it and the loop carries on.
                        conn.bind(socket, this.params);
                    } catch (IOException e) {
                        socket.close();
                        throw e;
                    }
                    // Start worker thread
                    Thread t = new WorkerThread(this.httpService, conn);
                    t.start();
                } catch (InterruptedIOException ex) {
                	// An InterruptedIOException is logged and the loop goes on; it does not stop
                	// the listener.
                	Log.logExcept(ex, "igored");
                } catch (IOException e) {
                    System.err.println("I/O error initialising connection thread: " 
                            + e.getMessage());
                } catch (Throwable e) { //don't die no mater what
                	// Catching Throwable keeps the listener accepting after any error in one
                	// iteration, Errors included.
                	Log.logExcept(e, "unexpected, but still ignored");
                }
            }
        }
    }

    /**
     * Reads Backend.config from the working directory. If the file cannot be opened, the stack
     * trace is printed, localPort keeps 8000, and dataDirectory is not set here.
     */
    private static void ReadConf() {
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream("Backend.config")) {
            prop.load(in);
            DatabaseRaw.dataDirectory = prop.getProperty("data_directory");
            // Logged before the fallback below, so a missing data_directory key is logged as null.
            Log.Info("Data directory read from config file: %s", DatabaseRaw.dataDirectory);
            
            //Directory is empty, then it is assume to be equal to current user directory
            if (DatabaseRaw.dataDirectory == null)
            	DatabaseRaw.dataDirectory = System.getProperty("user.dir");
            
            String localPortStr = prop.getProperty("local_port");
            if (localPortStr != null)
            	localPort = Integer.valueOf(localPortStr);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
