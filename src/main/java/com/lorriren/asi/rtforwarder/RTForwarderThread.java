/*
 * Sends queued requests to one forwarder connection. Each RequestObject polled from the listener's
 * shared queue is copied into a PBRequestObject and written as a 4-byte length followed by the
 * serialized bytes. A timer thread logs the number of batches sent every 10 seconds from the
 * moment the thread starts. Any write error cancels the timer, closes the socket and ends the
 * thread.
 */
package com.lorriren.asi.rtforwarder;

import com.google.protobuf.ByteString;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.RTConsumer;
import com.lorriren.asi.rtforwarder.message.MessageBetweenForwarderAndBpreporter;
import com.lorriren.asi.server.RequestObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RTForwarderThread extends Thread{
	
	protected final static GroupLogger Log = new GroupLogger("DBWriter");
	
	static RTConsumer rtConsumer = new RTConsumer();
	Socket connectionSocket = null;	
	
	class Counter {
		// this class is used for counting the number of event batches sent to the RTConsumer
		private volatile long count = 0;
		public void increment() {
			count++;
		}
		public long getCounter() {
			return count;
		}
	}
	
	public RTForwarderThread(Socket connectionSocket) {
		this.connectionSocket = connectionSocket;
	}
	
	@Override
	public void run() {
		
		Counter counter = new Counter();
		// timertask to log number of event batches sent to RTConsumer at 10 secs interval, delay is 0
		// ---------------------
		// Start Timer Task
		// ---------------------
		Timer t = new Timer();
		t.scheduleAtFixedRate( new TimerTask()
		{
			@Override
			public void run()
			{
				Log.Info("Sent " + counter.getCounter() + " event batches (all events) to RTConsumer");
			}
		}, 0, 10000);
		
		RequestObject req = null;
		while(true) {
			
			try {
				// The 2-second timeout lets the loop wake up periodically even when nothing is
				// queued.
				req =  RTForwarderListeningThread.queue.poll(2, TimeUnit.SECONDS);	
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			if (req == null) {
				continue;
			}
			try {
				MessageBetweenForwarderAndBpreporter.PBRequestObject.Builder pbRequestObject = MessageBetweenForwarderAndBpreporter.PBRequestObject.newBuilder();
				pbRequestObject
				.setAdjustedEventTimestamp(req.adjusted_event_timestamp)
				.setAgentID(req.agentID)
				.setData(ByteString.copyFrom(req.data))
				.setHostID(req.hostID)
				.setLocalTimestamp(req.local_timestamp)
				.setOS(req.OS)
				.setSeq(req.seq)
				.setTimeDelta(req.time_delta)
				.setFileExtension(req.fileExtension);
				
				// The length prefix must count these exact bytes, so the message is serialized
				// once into an array.
				byte[] data = pbRequestObject.build().toByteString().toByteArray();
				int size = data.length;
				DataOutputStream out = new DataOutputStream( connectionSocket.getOutputStream());
				// writeInt sends 4 bytes, high byte first, so a 300-byte message is preceded by 00
				// 00 01 2C.
				out.writeInt(size);
				out.write(data);
				out.flush();
				System.out.println("sent data to BPReporter");
			} catch (IOException e) {
				// a broken connection ends this thread
				e.printStackTrace();
				t.cancel();
				try {
					connectionSocket.close();
				} catch (IOException ignore) {
				}
				// The request that failed to send has already left the queue and is not put back.
				return;
			}
			counter.increment();
		} // end of outer while
		
	}

}
