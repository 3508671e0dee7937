/*
 * Tracks one socket channel: its graph node, its timestamp, its connected flag and the set of
 * sockets that refer to it. Each channel gets an id from a static counter, and channelCmp orders
 * channels by timestamp. hasNoRefs turns true once removeSocket has taken out every socket that
 * was added.
 */
package com.lorriren.asi.event.state;

import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.SocketIdent;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class ChannelState implements Serializable {

    /**
     * Shared by all instances and incremented on each construction, so ids start at 0 and are
     * unique within one run.
     */
    public static int nInstance = 0;
    /**
     * Orders channels by ascending timestamp, older first; equal timestamps compare as equal.
     */
    public static final Comparator<ChannelState> channelCmp = new Comparator<ChannelState>() {

        @Override
        public int compare(ChannelState o1, ChannelState o2) {
            long ts1 = o1.getTimestamp();
            long ts2 = o2.getTimestamp();
            return Long.compare(ts1, ts2);
        }
    };
    private final int id = nInstance++;

    public int getId() {
        return id;
    }

    /*
     * Timestamp of this channel
     */
    private final long timestamp;

    /*
     * Node that holds the CommIdent object
     */
    private final SocketChannelNode channelNode;

    /*
     * Set of sockets that refer to this channel
     */
    private final Set<SocketIdent> sockets = new HashSet<SocketIdent>();

    /*
     * Indicates whether this channel is connected or not
     */
    private final boolean connected;

    public _ObjectNode getNode() {return channelNode;}

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasNoRefs() {
        return sockets.isEmpty();
    }

    public boolean isConnected() {
        return connected;
    }

    public CommIdent getChannel() {
        return channelNode.getObject();
    }

    /**
     * Returns the live set, so adding or removing through it changes what hasNoRefs reports.
     */
    public Set<SocketIdent> getSocketIdents() {
        return sockets;
    }

    public ChannelState(SocketChannelNode channelNode, long timestamp, boolean connected) {
        this.channelNode = channelNode;
        this.timestamp = timestamp;
        this.connected = connected;
    }

    /**
     * A socket that is already present is ignored, so adding it twice needs only one removal.
     */
    public void addSocket(SocketIdent sock) {
        sockets.add(sock);
    }

    public void removeSocket(SocketIdent sock) {
        sockets.remove(sock);
    }
}
