/*
 * Maps each custom value the client and server exchange to its HTTP header name, which key()
 * returns.
 */
package com.lorriren.asi.server;

public enum CustomHTTPHeaders {
    agentID("X-AID"), hostID("X-HID"), reportSeq("X-RSQ"),
    reportTime("X-RTS"), time("X-LTS"), protoRev("X-PBR"),
    osVersion("X-OSV"); 
	
    private final String strVal;
    private CustomHTTPHeaders(String strVal) {
    	this.strVal = strVal;
    }
    public String key() { return strVal; }
}
