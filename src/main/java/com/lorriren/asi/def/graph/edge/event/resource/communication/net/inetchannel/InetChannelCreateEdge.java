/*
 * Creation event on an inet channel that holds the remote address, remote port and direction
 * through getters and setters. Its serialization writes only the timestamp and the direction flag.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.net.inetchannel;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.net.InetAddress;
import java.util.Map;

public class InetChannelCreateEdge extends InetChannelEventEdge {

    /**
     * The remote address and port are available through the getters but are not written by
     * serializeProperties.
     */
    private InetAddress remoteAddr;
    private int remotePort;
    private boolean incoming;

    public InetAddress getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(InetAddress remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean isIncoming) {
        this.incoming = isIncoming;
    }

    public InetChannelCreateEdge(
            _ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {
        super(srcNode, dstNode, timeStamp, seq, tid);
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        // The superclass serialization is not called, so the map holds only the timestamp and
        // IS_INCOMING.
        timeStamp.serialize(prop);
        prop.setProperty(Property.IS_INCOMING, this.incoming);
        return prop;
    }

    @Override
    public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
    }

    @Override
    public void ctrlAccessRight(AccessRightSet arSet) {
    }

}
