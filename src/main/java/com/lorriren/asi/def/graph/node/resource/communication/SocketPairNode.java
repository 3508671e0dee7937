/*
 * Wraps a SocketPairIdent as a graph object node. getObject returns the identity given at
 * construction. serializeProperties lets that identity write its fields into the supplied
 * PropertyMap and returns the same map, adding nothing of its own.
 */
package com.lorriren.asi.def.graph.node.resource.communication;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.SocketPairIdent;

import java.util.Map;

public class SocketPairNode extends _ObjectNode {

    /**
     * Set only in the constructor. A null value surfaces as a NullPointerException on the first
     * serialization.
     */
    private final SocketPairIdent sockPairObj;

    public SocketPairNode(final SocketPairIdent sockPair) {
        this.sockPairObj = sockPair;
    }

    @Override
    public SocketPairIdent getObject() {
        return this.sockPairObj;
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
        this.sockPairObj.serialize(prop);
        return prop;
    }

}
