/*
 * Accepts connections from the forwarder on loopback port 8081 and starts one RTForwarderThread
 * for each. All those threads drain the one static queue, so each queued request goes to just one
 * connection. Producers read the queue and its threshold of 10000 through the static getters.
 */
package com.lorriren.asi.rtforwarder;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.server.RequestObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.AbstractQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RTForwarderListeningThread extends Thread {
	protected final static GroupLogger Log = new GroupLogger("DBWriter");
	static int forwarderPort = 8081;	//for communication with forwarder.  
	static int readWriteTimeout = 8000;
	static int connectTimeout = 3000;
	
	static LinkedBlockingQueue<RequestObject> queue = new LinkedBlockingQueue<RequestObject>();
	static int queueSizeThreshold = 10000;  // Queue Threshold
	
	@Override
	public void run() {
		ServerSocket listeningSocket = null;
		
		try {
			// Listening for Forwarder
			listeningSocket = new ServerSocket (forwarderPort, 100, InetAddress.getByName("127.0.0.1"));
			System.out.println("Listening on port " + forwarderPort + " for forwarder");
		} catch (IOException e) {
			e.printStackTrace();
			// If the port cannot be bound, the thread ends without accepting anything.
			return;
		}
		while (true) {
			Socket connectionSocket = null;
			try {
				connectionSocket = listeningSocket.accept();
				System.out.println("received an incoming connection on port " + forwarderPort);
				Thread t = new RTForwarderThread(connectionSocket);
				t.start();
			} catch (IOException e) {
				// A failed accept is printed and the loop keeps listening.
				e.printStackTrace();
			}
		} // end of while for listening incoming connection.

	}
	
	
	public static AbstractQueue<RequestObject> getQueue()
	{
		return queue;
	}
	
	public static int getQueueSizeThreshold(){ return queueSizeThreshold;}
}
