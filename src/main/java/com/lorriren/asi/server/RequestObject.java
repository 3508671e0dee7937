/*
 * Carries one received report from HttpHandler to the database writer's queue. The constructor
 * sets the final fields, while OS and fileExtension stay empty unless the OS-report path assigns
 * them after construction.
 */
package com.lorriren.asi.server;

public class RequestObject {
	public final long seq;
	public final long time_delta;
	public final long adjusted_event_timestamp;
	public final String agentID;
	public final String hostID;
	public final byte[] data;
	public final long local_timestamp;
	
	public RequestObject(long seq, long time_delta,
			long adjusted_event_timestamp, String agentID, String hostID,
			byte[] rawBuffer, long local_timestamp) {
		this.seq = seq;
		this.time_delta = time_delta;
		this.adjusted_event_timestamp = adjusted_event_timestamp;
		this.agentID = agentID;
		this.hostID = hostID;
		this.data = rawBuffer;
		this.local_timestamp = local_timestamp;
	}
	
	// For OS only
	public String OS = "";
	// file naming and extension related
	public String fileExtension = "";
}
