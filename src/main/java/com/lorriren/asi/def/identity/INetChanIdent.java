package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

import java.net.InetAddress;

/**
 * Network Channel identifier for Internet Connections.
 * Defined by Net Address, Port, and networking protocol.
 * 
 * 
 */
public class INetChanIdent extends NetChanIdent {

    protected InetAddress selfAddr;
    /**
     * Boxed fields are set only from primitives, so equals and hashCode can use them without null
     * checks.
     */
    protected Integer selfPort;
    protected Short proto;
    /**
     * IP protocol numbers: 6 is TCP, 0x11 (17) is UDP.
     */
    public static final int PROTO_TCP = 6;
    public static final int PROTO_UDP = 0x11;

    public INetChanIdent(Identifier context, InetAddress selfAddr, int selfPort, short proto) {
        super(context);
        this.selfAddr = selfAddr;
        this.selfPort = selfPort;
        this.proto = proto;
    }
    
    public InetAddress getSelfAddr() {
        return selfAddr;
    }
    
    public String getSelfAddrStr() {
        return selfAddr.getHostAddress();
    }
    
    public short getConnectionType() {
        return this.proto;
    }
    
    public int getSelfPort() {
        return this.selfPort;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append(this.proto);
        sb.append("] ");
        sb.append(this.selfAddr.getHostAddress());
        sb.append(":");
        sb.append(this.selfPort);
        return sb.toString();
    }

    /**
     * the net channel should be registered along with the ChannelState dataStructure 
     */
    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        // Two states are registered under the same ident: the object state, then a channel state
        // with the cause's timestamp and the flag false. cause must be non-null.
        SocketChannelNode sockChNode = new SocketChannelNode(this, SocketChannelNode.ChannelState.SOCK_CREATED);
        ObjectState objState = new ObjectState(this, sockChNode);
        hostState.registerState(this, objState);
            
        long timestamp = cause.getTimestamp();
        ChannelState chState = new ChannelState(sockChNode, timestamp, false);
        hostState.registerState(this, chState);
    }

    @Override
    public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        // The inherited removal runs before the channel ident is dropped from the host state.
        super.removeObject(hostState, evtSrc, cause);
        hostState.removeChannelIdent(this);
   
    }

    /**
     * Updates the channel's current status. The state object is used
     * to indicate the transition.
     * 
     * @param hostState
     * @param evtSrc
     * @param state
     */
    @Override
    public void updateStatus(HostState hostState, EntityIdent evtSrc, ObjectIdent state) {
        // A null state leaves the channel unchanged; any other must be a SocketIdent, which is
        // then linked to this channel.
        if (state != null) {
            Misc.ASSERT(state instanceof SocketIdent);
            SocketIdent socket = (SocketIdent) state;
            hostState.addSocketIdent(this, socket);
        }
    }    

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        map.setProperty(Property.LOCAL_INET_ADDR, this.selfAddr.getHostAddress());
        map.setProperty(Property.LOCAL_PORT, this.selfPort);
        map.setProperty(Property.CONN_TYPE, this.proto);
    }


    /***
     * BuildNode for INetChanIdent. The property map is not used.
     * @param property
     * @return a socket channel node in the created state
     */
    @Override
    public _ObjectNode buildNode(PropertyMap property) {
        SocketChannelNode chNode = new SocketChannelNode(this, SocketChannelNode.ChannelState.SOCK_CREATED);
        return chNode;
    }
    
    
    /// Hashcode and Equals, can compare us, or anything that uses us as its base, i.e., classes that extend us
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof INetChanIdent)) {
            return false;
        }

        INetChanIdent chan = (INetChanIdent) obj;
        // Compares address, port and protocol, then the inherited equality.
        return chan.selfAddr.equals(this.selfAddr) && chan.selfPort.equals(this.selfPort) && chan.proto.equals(this.proto) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal channels hash equal.
        return this.selfAddr.hashCode() ^ this.selfPort.hashCode() ^ this.proto.hashCode() ^ super.hashCode();
    }
}
