/*
 * Handles each HTTP request that carries a client report. On the first request of a connection it
 * authenticates the claimed host and agent IDs through Authenticator and stores the resulting IDs,
 * OS version and protocol revision as context attributes, which later requests read back. Every
 * request then computes the clock offset between server and client and reads the body. The body is
 * treated as a zlib-compressed protobuf event array, or, when an OS version was sent, as raw bytes
 * described by sequence and timestamp headers. Either way a RequestObject is queued for the
 * database writer thread, and a failure becomes an IOException thrown to the server.
 */
package com.lorriren.asi.server;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.database.DatabaseWriterThread;
import com.lorriren.asi.server.message.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Holds no per-connection state itself; that state lives in the HttpContext attributes
 * firstRequest, agentID, hostID, OS and protoRev.
 */
class HttpHandler implements HttpRequestHandler {

    private final String docRoot;
    /**
     * Shared singleton, so its connection tables span all connections.
     */
    private static Authenticator auth = Authenticator.getAuthenticator();
    
    public HttpHandler(final String docRoot) {
        super();
        this.docRoot = docRoot;
    }

    @Override
    public void handle(
            final HttpRequest request,
            final HttpResponse response,
            final HttpContext context) throws HttpException, IOException {
        
	        // Upper-cased with a fixed locale so that the comparison does not depend on the
	        // server's default locale.
	        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
	        if (!method.equals("GET") && !method.equals("PUT") && !method.equals("POST")) {
	            throw new MethodNotSupportedException(method + " method not supported");
	        }
	        
	        // Requires the context to carry a Boolean firstRequest attribute; it is set to false
	        // before authenticating, so authentication runs at most once per context.
	        boolean firstRequest = (Boolean) context.getAttribute("firstRequest");
	        System.out.println("firstRequest: " + firstRequest);
	        if (firstRequest) {
	        	context.setAttribute("firstRequest", false);
	        	String hostID = getHostID(request);    
	        	String agentID = getAgentID(request);   
	        	
	        	// If the hostID and agentID are both held by a connected pair, the access is
	        	// denied (IOException); otherwise the agentID may be reassigned.
	        	System.out.println("hostID: " + hostID + " agentID received: " + agentID);
	        	
	     		Misc.ASSERT(hostID != null);
	    		Misc.ASSERT(agentID != null);
	    		
	    		// May return a different ID from the one claimed, or throw IOException to reject a
	    		// duplicate connection; the returned ID is the one the client must use from now
	    		// on.
	    		agentID = auth.authenticate(agentID, hostID);
	        	
	        	// send back the assigned agentID to the client
	        	response.setHeader(CustomHTTPHeaders.agentID.key(), agentID);
	        	context.setAttribute("agentID", agentID);
	        	context.setAttribute("hostID", hostID);
	    		System.out.println("=============================");
	
	        	
	            // check if NSSI sent along OS info.
	            String osVersion = getOSVersion(request);
	            if (osVersion != null) {
	            	System.out.println("OS: " + osVersion);
	            	context.setAttribute("OS", osVersion);
	            }
	
	        	
	            // getProtoRev returns an empty string when the header is absent, so protoRev is
	            // always stored on the first request.
	            String protoRev = getProtoRev(request);
	            if (protoRev != null) {
	            	System.out.println("protoRev: " + protoRev);
	            	context.setAttribute("protoRev", protoRev);
	            }
	        	
	        }
	
	        
	        long local_timestamp = System.currentTimeMillis();
	        long client_timestamp = getSentTimestamp(request);
	        // Offset added to client event times to express them in server time. Example: server
	        // clock 1000500 and client send time 1000000 give a delta of 500, so an event stamped
	        // 999800 is stored as 1000300.
	        long time_delta = local_timestamp - client_timestamp;
	        // context contains authenticated agentID and hostID.
	        String agentID = (String) context.getAttribute("agentID");
	        String hostID = (String) context.getAttribute("hostID");
	        
	        // whenever we receive a report, mark the challenged agentID as alive
	        if (auth.challenged(agentID))
	        	auth.setAgentIDAlive(agentID);
	
	        
	        boolean succ = false;
	        // check if NSSI sent along OS info.
	        String osVersion = (String) context.getAttribute("OS");
	        String protoRev = (String) context.getAttribute("protoRev");
	        // The OS attribute, stored only when the first request carried the OS header, selects
	        // the raw-report path for every request in this context.
	        if (osVersion != null)
	        	succ = processAndStoreOSData(request, agentID, hostID, time_delta, local_timestamp, osVersion, protoRev);
	        else
	        	succ = processAndStoreData(request, agentID, hostID, time_delta, local_timestamp);
	        
	        if (succ) {
		        response.setStatusCode(HttpStatus.SC_OK);
		        return;
	        }
	        // Reached when either store method returns false; no 200 status is set in that case.
	        throw new IOException("process and store data failued");
    }
    
    /**
     * A missing header raises IllegalStateException and a non-numeric value raises
     * NumberFormatException; processAndStoreOSData catches both.
     */
    private long getReportTimestamp(final HttpRequest request) {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.reportTime.key());
    			
    	if (header == null)
    		// to be implemented: what can we do when client doesn't send timestamp?
    		throw new IllegalStateException("report timestamp header missing");
    	return Long.valueOf(header.getValue());
    }
    
    private String getOSVersion(final HttpRequest request) {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.osVersion.key());
    	if (header == null)
    		return null;
    	return header.getValue();
    }

    /**
     * Unlike the report headers, a missing or non-numeric value here surfaces as IOException,
     * which handle passes on to the server.
     */
    private long getSentTimestamp(final HttpRequest request) throws IOException {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.time.key());
    	if (header == null)
    		throw new IOException("sent timestamp header missing");
    	try {
			return Long.valueOf(header.getValue());
    	} catch (NumberFormatException e) {
    		throw new IOException(e);
    	}
    }
    
    private String getHostID(final HttpRequest request) {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.hostID.key());
    	if (header == null)
    		return null;
    	return header.getValue();
    }
    
    private String getAgentID(final HttpRequest request) {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.agentID.key());
    	if (header == null)
    		return null;
    	return header.getValue();
    }

    private String getProtoRev(final HttpRequest request) {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.protoRev.key());
    	if (header == null)
    		return "";
    	return header.getValue();
    }
    
    /*
     * Decompresses and parses the protobuf event array and queues it for the database writer.
     */
    private boolean processAndStoreData(final HttpRequest request,
    		final String agentID, 
    		final String hostID,
    		final long time_delta, 
    		final long local_timestamp) {
    	boolean succ = true;
    	// The body is read as a zlib stream through InflaterInputStream's default Inflater;
    	// protobuf parse failures are IOExceptions and are caught below.
    	HttpEntityEnclosingRequest eRequest = (HttpEntityEnclosingRequest) request;
    	System.out.println("content-length: " + eRequest.getEntity().getContentLength());
        InputStream instream = null;
        try {
        	instream = eRequest.getEntity().getContent();
        	final InflaterInputStream zInput = new InflaterInputStream(instream);
        	Message.PBEventArray eventArray = null;
        			
        	try {
        		eventArray = Message.PBEventArray.parseFrom(zInput);
        	} finally {
        		zInput.close();
        	}
    		
    		// Stores the re-serialized array rather than the compressed body; only the first
    		// event's timestamp is used for the whole batch.
    		byte[] data = eventArray.toByteArray();
    		int seq = eventArray.getSeq();
    		System.out.println("seq num: " + seq);
    		System.out.println("Total event count: " + eventArray.getEventCount());
    		Message.PBEvent event = eventArray.getEventCount() > 0 ? eventArray.getEvent(0) : null;
    		// An empty array is turned into an IOException so that it takes the same failure path
    		// as a parse error.
    		if (event == null) 
    			throw new IOException("0 event contained in the HTTP request??");
			long event_timestamp = event.getTimestamp();
			
			long adjusted_event_timestamp = event_timestamp + time_delta;
			System.out.println("event_timestamp: " + event_timestamp);

			
			RequestObject req = new RequestObject(seq, time_delta, adjusted_event_timestamp, agentID, hostID, data, local_timestamp);
			
			// Success here means only that the object was queued, not that it has been stored.
			DatabaseWriterThread.getQueue().add(req);

        } catch (IllegalStateException | IOException e1) {
            e1.printStackTrace();
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            succ = false;
        } finally {
        	// Closes the entity stream on every path; a failure to close is logged and does not
        	// change the result.
        	try {
        		if (instream != null)
        			instream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }	
        return succ;
    }
    
    /*
     * Reads the raw report body and queues it for the database writer.
     */
    private boolean processAndStoreOSData(final HttpRequest request,
    		final String agentID, 
    		final String hostID,
    		final long time_delta, 
    		final long local_timestamp,
    		final String osVersion,
    		final String protoRev) {
    	boolean succ = true;
    	HttpEntityEnclosingRequest eRequest = (HttpEntityEnclosingRequest) request;
    	System.out.println("content-length: " + eRequest.getEntity().getContentLength());
        InputStream instream = null;
        try {
        	// The sequence header is read before the body, so a missing or bad value fails the
        	// request without consuming the stream.
        	long seq = getSeq(request);
        	instream = eRequest.getEntity().getContent();
        			
    		// The body is kept byte for byte, with no decompression or parsing.
    		byte[] data = IOUtils.toByteArray(instream);
    		System.out.println("new seq num: " + seq);
			
			long event_timestamp = getReportTimestamp(request); // taken from the report header
			
			long adjusted_event_timestamp = event_timestamp + time_delta;
			System.out.println("new event_timestamp: " + event_timestamp);
			
			RequestObject req = new RequestObject(seq, time_delta, adjusted_event_timestamp, agentID, hostID, data, local_timestamp);
			req.OS = osVersion; // update OS
			
			// Example: OS "Windows 10" with protoRev "1.2" gives the extension "W1_2".
			String fileExtension = normalize(osVersion, protoRev);
			req.fileExtension = fileExtension;
			
			DatabaseWriterThread.getQueue().add(req);
			
        } catch (IllegalStateException | NumberFormatException | IOException e1) {
            e1.printStackTrace();
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            succ = false;
        } finally {
        	try {
        		if (instream != null)
        			instream.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }	
        return succ;
    }
    
    /*
     * File extension format:
     * <OS_type:1><protoRev>
     * character 'U': unknown OS |'W': Windows |'L': Linux
     * '.' in protoRev is replaced with '_', and characters that are not
     * permitted in Windows file names are removed:
     * a double quote ("), less-than (<), greater-than (>), pipe (|),
     * ASCII 0-31, a colon (:), an asterisk (*), a question mark (?),
     * a back slash (\), a slash (/)
     */
    private String normalize(final String osVersion, String protoRev) {
    	StringBuilder builder = new StringBuilder();
    	// Only the first character decides, in either case; an empty OS string gives "U".
    	if (osVersion.startsWith("W") || osVersion.startsWith("w"))
    		builder.append("W");
    	else if (osVersion.startsWith("L") || osVersion.startsWith("l"))
    		builder.append("L");
    	else
    		builder.append("U");

		// Dots become underscores before the illegal characters are dropped; for example "2.0:b"
		// becomes "2_0b".
		protoRev = protoRev.replace('.', '_');
		String cleanedProtoRev = FileNameCleaner.cleanFileName(protoRev);
		builder.append(cleanedProtoRev);
    	return builder.toString();
    }
    
    public static class FileNameCleaner {
        final static int[] illegalChars = {34, 60, 62, 124, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 
        	17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 58, 42, 63, 92, 47};
        static {
            // binarySearch below needs a sorted array, and the literal is not in ascending order.
            Arrays.sort(illegalChars);
        }   

        public static String cleanFileName(String badFileName) {
            StringBuilder cleanName = new StringBuilder();
            // Tests each UTF-16 char on its own, and any char not in the table is kept, so
            // non-ASCII characters pass through.
            for (int i = 0; i < badFileName.length(); i++) {
                int c = (int)badFileName.charAt(i);
                if (Arrays.binarySearch(illegalChars, c) < 0) {
                    cleanName.append((char)c);
                }
            }
            return cleanName.toString();
        }   
    }
    
    /**
     * Same failure rules as getReportTimestamp, and the same caller catches them.
     */
    private long getSeq(final HttpRequest request) {
    	Header header = request.getFirstHeader(CustomHTTPHeaders.reportSeq.key());
    	if (header == null)
    		throw new IllegalStateException("report seq header missing");
    	return Long.valueOf(header.getValue());
    }
    
    /**
     * Casts each byte straight to char, so bytes above 127 sign-extend: byte -1 becomes U+FFFF
     * rather than a decoded character.
     */
    public static char[] bytesToString(byte[] bytes) {
    	char[] ret = new char[bytes.length];
    	for (int i = 0; i < bytes.length; i++)
    		ret[i] = (char)bytes[i];
    	return ret;
    }

}
