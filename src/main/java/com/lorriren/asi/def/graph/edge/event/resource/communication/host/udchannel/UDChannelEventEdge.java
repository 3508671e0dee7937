/*
 * UD channel event edge that keeps its local and remote port names and its direction, all set
 * through setters. It adds them as properties after the base serialization, and its descriptor and
 * access-right callbacks are ignored.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

public class UDChannelEventEdge extends _EventEdge {

    /**
     * Both names and the flag keep these defaults, null and false, until their setters are called,
     * and serializeProperties writes them as they stand.
     */
    private String selfPortName = null;
    private String remotePortName = null;
    private boolean isIncoming = false;

    public void setSelfPortName(String selfPortName) {
        this.selfPortName = selfPortName;
    }

    public void setRemotePortName(String remotePortName) {
        this.remotePortName = remotePortName;
    }

    public void setIncoming(boolean isIncoming) {
        this.isIncoming = isIncoming;
    }

    public UDChannelEventEdge(
            _ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {
        super(srcNode, dstNode, timeStamp, seq, tid);
    }

    @Override
    public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
    }

    @Override
    public void ctrlAccessRight(AccessRightSet arSet) {
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        // The base serialization runs first, then the two port names and the direction flag are
        // added to the same map.
        super.serializeProperties(prop);
        prop.setProperty(Property.LOCAL_UD_PATH, this.selfPortName);
        prop.setProperty(Property.REMOTE_UD_PATH, this.remotePortName);
        prop.setProperty(Property.IS_INCOMING, this.isIncoming);
        return prop;
    }

}
