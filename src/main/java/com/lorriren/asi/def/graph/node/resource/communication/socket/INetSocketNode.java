/*
 * Graph node for an internet socket identity, built on the socket node base so it refuses to be
 * marked persisted. getObject returns the identity given at construction. serializeProperties lets
 * that identity write its fields into the supplied PropertyMap and returns the same map.
 */
package com.lorriren.asi.def.graph.node.resource.communication.socket;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.Ownership;

import java.util.Map;

public class INetSocketNode extends _SocketNode {

    @Override
    public INetSocketIdent getObject() {
        return this.inetSock;
    }

    @Override
    public Ownership getOwnership() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AccessControlList getACL() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Final and assigned only in the constructor.
     */
    private final INetSocketIdent inetSock;

    public INetSocketNode(final INetSocketIdent inetSock) {
        this.inetSock = inetSock;
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        this.inetSock.serialize(prop);
        return prop;
    }

}
