/*
 * Graph node for a Unix domain socket identity, built on the socket node base so it refuses to be
 * marked persisted. getObject returns the identity given at construction. serializeProperties lets
 * that identity fill the supplied PropertyMap and returns it.
 */
package com.lorriren.asi.def.graph.node.resource.communication.socket;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.UDSocketIdent;

import java.util.Map;

public class UDSocketNode extends _SocketNode {

    public UDSocketNode(final UDSocketIdent udSock) {
        this.udSock = udSock;
    }

    /**
     * Not final, but nothing in this class reassigns it after construction.
     */
    private UDSocketIdent udSock;

    @Override
    public UDSocketIdent getObject() {
        return this.udSock;
    }

    @Override
    public Ownership getOwnership() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AccessControlList getACL() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        this.udSock.serialize(prop);
        return prop;
    }

}
