/*
 * Identifies a connected internet channel by the inherited local address, port and protocol plus a
 * remote address, remote port and a direction flag. registerObject creates an established
 * SocketChannelNode, registers both an ObjectState and a ChannelState for it, and files the
 * channel as incoming or outgoing through HostState's static methods along with the local address.
 * The gen*Edge methods build the inet channel create, delete and access edges; only the create
 * edge carries the remote endpoint and direction. genTuple and serialize export the endpoint data,
 * and equals adds the remote fields and direction to the parent comparison.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.ASIUtil;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelAccessEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelCreateEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelDeleteEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel.InetChannelEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

import java.net.InetAddress;

/**
 * This class is used to define established INet channels. It adds a remotePort,
 * remoteAddr, and incoming to the INetChanIdent it extends.
 * 
 */
public class INetEstablishedChannel extends INetChanIdent {

    /**
     * Boxed, so equals can call remotePort.equals; a negative port prints as * in genTuple.
     */
    private final InetAddress remoteAddr;
    private final Integer remotePort;
    /**
     * Public and mutable; it drives which channel list registerObject uses, genTuple's column
     * order and equals, but not hashCode.
     */
    public boolean incoming;

    /**
     * The six-argument form defaults to an outgoing channel.
     */
    public INetEstablishedChannel(Identifier context, InetAddress selfAddr, int selfPort, InetAddress remoteAddr,
        int remotePort, short proto) {
        super(context, selfAddr, selfPort, proto);
        this.remoteAddr = remoteAddr;
        this.remotePort = remotePort;
        this.incoming = false;
    }

    public INetEstablishedChannel(Identifier context, InetAddress selfAddr, int selfPort, InetAddress remoteAddr,
        int remotePort, short proto, boolean incoming) {
        super(context, selfAddr, selfPort, proto);
        this.remoteAddr = remoteAddr;
        this.remotePort = remotePort;
        this.incoming = incoming;
    }

    public InetAddress getRemoteAddress() {
        return remoteAddr;
    }

    public String getRemoteAddrStr() {
        return remoteAddr.getHostAddress();
    }

    public int getRemotePort() {
        return this.remotePort;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * Creates the established channel node and registers its object state
     * and channel state in the Host State. The channel is also inserted as
     * an incoming or outgoing channel.
     * 
     * @param hostState
     * @param evtSrc
     * @param cause
     */
    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
    	// Always built in SOCK_ESTABLISHED state, unlike INetChanIdent, which starts at
    	// SOCK_CREATED.
    	SocketChannelNode sockChNode = new SocketChannelNode(this, SocketChannelNode.ChannelState.SOCK_ESTABLISHED);
    	System.err.println(evtSrc + " registering INetEstablishedChannel: " + this.toString());
        ObjectState objState = new ObjectState(this, sockChNode);
        // Two registrations under the same ident: the object state first, then the channel state
        // wrapping the same node.
        hostState.registerState(this, objState);
            
        long timestamp = cause.getTimestamp();
        // The third argument is true here, where INetChanIdent passes false; the timestamp is the
        // causing event's.
        ChannelState chState = new ChannelState(sockChNode, timestamp, true);
        hostState.registerState(this, chState);

            // The Channels are saved in the Host State.
        if (incoming) {
            HostState.insertInChannel(chState);
        } else {
            HostState.insertOutChannel(chState);
        }
        // The local address of each established channel registered is also recorded as an agent IP
        // address.
        HostState.addAgentIPAddress(selfAddr.getHostAddress());
    }
    
    @Override
    public void changeACL(HostState hostState, AccessControlList acl, ACLOperation op) {
        // Assumes the node is a registered SocketChannelNode; the delta is applied to the ACL
        // returned by getACL, and no node is queued as dirty.
        _ObjectNode objNode = hostState.getObjectNode(this);
        SocketChannelNode sockChNode = (SocketChannelNode)objNode;
        AccessControlList currACL = sockChNode.getACL();
        currACL.applyDelta(acl, op);
    }

    @Override
    public _BaseEdge genChannelCreateEdge(_ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        InetChannelCreateEdge ichEdge = new InetChannelCreateEdge(srcNode, trgNode, timeStamp, seq, tid);
        // Only the create edge gets direction and remote endpoint; the delete and access edges
        // carry just the common fields.
        ichEdge.setIncoming(this.incoming);
        ichEdge.setRemoteAddr(remoteAddr);
        ichEdge.setRemotePort(remotePort);
        return ichEdge;
    }

    @Override
    public _BaseEdge genChannelDeleteEdge(_ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        InetChannelDeleteEdge ichEdge = new InetChannelDeleteEdge(srcNode, trgNode, timeStamp, seq, tid);
        return ichEdge;
    }

    @Override
    public _BaseEdge genChannelAccessEdge(_ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        InetChannelEventEdge ichEdge = new InetChannelAccessEdge(srcNode, trgNode, timeStamp, seq, tid);
        return ichEdge;
    }    

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
            // The remote address is stored as its textual IP, after the parent's local fields.
            map.setProperty(Property.REMOTE_INET_ADDR, this.remoteAddr.getHostAddress());
        map.setProperty(Property.REMOTE_PORT, this.remotePort);
        map.setProperty(Property.IS_INCOMING, this.incoming);        
    }
    
    @Override
    public _ObjectNode buildNode(PropertyMap property) {
        // The property map is ignored; every rebuilt node is in SOCK_ESTABLISHED state.
        SocketChannelNode chNode = new SocketChannelNode(this, SocketChannelNode.ChannelState.SOCK_ESTABLISHED);
        return chNode;
    }

    @Override
    public String[] genTuple() {
        // Columns are family, protocol, self ip, remote ip, remote port and self port; for an
        // incoming channel, positions 2/3 and 4/5 are exchanged so the row reads from the remote
        // side. Example: outgoing TCP from local port 5000 to remote port 80 gives INET, 6, self,
        // remote, 80, 5000; the same channel marked incoming gives INET, 6, remote, self, 5000,
        // 80.
        String[] tuple = new String[6];
        
        // Format of the Tuple (family, protocol, self_ip, remote_ip, remote_port, self_port)
        tuple[0] = "INET";
        tuple[1] = String.valueOf(this.proto);
        tuple[2] = this.selfAddr.getHostAddress();
        tuple[3] = this.remoteAddr.getHostAddress();

        // special treatment for port '-1'. Display as '*'.
        if (this.remotePort < 0) {
            tuple[4] = "*";
        } else {
            tuple[4] = String.valueOf(remotePort);
        }
        if (this.selfPort < 0) {
            tuple[5] = "*";
        } else {
            tuple[5] = String.valueOf(this.selfPort);
        }

        if (this.incoming) {
            ASIUtil.swap(tuple, 2, 3); // swap self_ip <-> remote_ip
            ASIUtil.swap(tuple, 4, 5); // swap remote_port <-> self_port
        } 
        	    	
    	return tuple;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InetEstablishedChannel [");
        sb.append(this.proto);
        sb.append("] ");
        sb.append(this.selfAddr.getHostAddress());
        sb.append(":");
        sb.append(this.selfPort);
        sb.append("->");
        sb.append(this.remoteAddr.getHostAddress());
        sb.append(":");
        sb.append(this.remotePort);
        return sb.toString();
    }

    /// Hashcode and Equals, can compare us, or anything that uses us as its base, i.e., classes that extend us
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof INetEstablishedChannel)) {
            return false;
        }

        INetEstablishedChannel chan = (INetEstablishedChannel) obj;
        // The remote fields, then everything INetChanIdent compares via super, then the direction
        // must all match.
        boolean isEqual = chan.remoteAddr.equals(this.remoteAddr) 
        		 && chan.remotePort.equals(this.remotePort) 
                 && super.equals(obj)
                 && chan.incoming == this.incoming;
         return isEqual;
    }

    @Override
    public int hashCode() {
        // incoming is left out, so channels that differ only in direction share a hash while
        // equals still tells them apart.
        return this.remoteAddr.hashCode() ^ this.remotePort.hashCode() ^ super.hashCode();
    }
}
