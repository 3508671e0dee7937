/*
 * Bind event edge for a UD channel that adds a settable port name to the data the base event edge
 * holds.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel;

import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class UDChannelBindEventEdge extends _EventEdge {

	private String portName;
	
	public void setPortName(String portName) {
		this.portName = portName;
	}

	public UDChannelBindEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

}
