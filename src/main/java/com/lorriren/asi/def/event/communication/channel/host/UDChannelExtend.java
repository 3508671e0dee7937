/*
 * Records an established UD channel moving to a new channel state. The constructor keeps the
 * channel and queues a UDChannelTranscend update carrying the new state. generateGraph looks up
 * the channel's node in HostState and, if one exists, adds a version edge there. getChannel
 * exposes the stored channel to callers.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.UDChannelTranscend;
import com.lorriren.asi.def.graph.edge.relation.version.udchannel.UDChannelVersionEdge;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDChanIdent;
import com.lorriren.asi.def.identity.UDEstablishedChannel;
import com.lorriren.asi.event.state.HostState;

/**
 * Moves an established UD channel to a new channel state.
 */
public class UDChannelExtend extends UDChannel_Event {
    /**
     * The channel being extended; generateGraph finds its node by this identity.
     */
    protected UDEstablishedChannel udChannel;

    public UDChannelExtend (
            ProcessIdent src, 
            ThreadIdent thread,
            UDEstablishedChannel udEstablishedChannel, 
            UDChanIdent state,
            String suppData,
            int failCode,
            long timeStamp) {

        // failCode arrives as an int and is widened to long for the superclass, which takes the
        // timestamp ahead of it.
        super(src, thread, timeStamp, failCode, suppData);
        this.udChannel = udEstablishedChannel;

        // The new state lives only in this UDChannelTranscend update and is not kept on the event
        // itself.
        UDChannelTranscend udTranscend = new UDChannelTranscend(this, udEstablishedChannel, state);
        this.addUpdateEvent(udTranscend);
    }

    public UDEstablishedChannel getChannel() {
        return this.udChannel;
    }

    /**
     * Generate the Graph for this Event
     */
    @Override
    public void generateGraph(HostState hostState) {
        ProcessIdent srcProc = (ProcessIdent) this.getEventSource();
        // The lookup result must be a SocketChannelNode or null, given the cast and the check
        // below.
        SocketChannelNode currNode = (SocketChannelNode) hostState.getObjectNode(udChannel);
        // The previous node is not tracked; the current node stands in for it.
        SocketChannelNode prevNode = currNode;
        // When the channel has no node, no edge is added and the method has no effect.
        if ( prevNode != null ) {
            long tid = this.getSrcThreadId();
            // With both ends set to the same node, the version edge starts and ends at the
            // channel's current node.
            UDChannelVersionEdge evEdge = new UDChannelVersionEdge(prevNode, currNode, timeStamp.getTimeStamp(), hostState.getSeq(), tid);
            hostState.addEdge(evEdge);
        }

    }

}
