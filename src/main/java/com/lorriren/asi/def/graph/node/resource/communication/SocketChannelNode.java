/*
 * Represents a socket channel in the graph as an immutable communication identity, a channel kind
 * fixed by the constructor used, a mutable lifecycle state and an access control list. Callers
 * move the state with setStatus. serializeProperties then writes the identity's fields, the kind
 * and state as enum names, and the ACL's fields into one PropertyMap.
 */
package com.lorriren.asi.def.graph.node.resource.communication;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.UDChanIdent;

import java.util.Map;

public class SocketChannelNode extends _ObjectNode {

    public ChannelState getState() {
        return state;
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        channel.serialize(prop);
        // Enum toString yields the constant name, for example INET_CHANNEL.
        prop.setProperty(Property.CHANNEL_TYPE, type.toString());
        prop.setProperty(Property.CHANNEL_STATE, state.toString());
        acl.serialize(prop);
        return prop;
    }

    public enum ChannelType {
        UNIX_DOMAIN_CHANNEL, INET_CHANNEL
    }

    public enum ChannelState {
        SOCK_CREATED, SOCK_CONNECTED, SOCK_LISTENING, SOCK_ESTABLISHED, SOCK_CLOSED;
    }

    private final CommIdent channel;
    private final ChannelType type;
    private ChannelState state;
    private AccessControlList acl;

    public ChannelType getChannelType() {
        return type;
    }

    public ChannelState getStatus() {
        return state;
    }

    public void setStatus(ChannelState state) {
        this.state = state;
    }

    @Override
    public CommIdent getObject() {
        return channel;
    }

    @Override
    public AccessControlList getACL() {
        return acl;
    }

    @Override
    public Ownership getOwnership() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Choosing the UDChanIdent overload fixes the kind as UNIX_DOMAIN_CHANNEL. Each new node
     * starts with a fresh AccessControlList from its no-argument constructor.
     */
    public SocketChannelNode(final UDChanIdent channel, final ChannelState state) {
        this.channel = channel;
        this.type = ChannelType.UNIX_DOMAIN_CHANNEL;
        this.state = state;
        this.acl = new AccessControlList();
    }

    public SocketChannelNode(final INetChanIdent channel, final ChannelState state) {
        this.channel = channel;
        this.type = ChannelType.INET_CHANNEL;
        this.state = state;
        this.acl = new AccessControlList();
    }

    /**
     * Copies field references, so the copy and the original share one CommIdent and one
     * AccessControlList. Only the state stays independent afterwards, because setStatus reassigns
     * the field rather than mutating a shared object.
     */
    public SocketChannelNode(final SocketChannelNode channelNode) {
        this.channel = channelNode.channel;
        this.type = channelNode.type;
        this.state = channelNode.state;
        this.acl = channelNode.acl;
    }

}
