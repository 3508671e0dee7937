/*
 * Wraps a PipeIdent as a graph object node. The identity is fixed at construction and returned by
 * getObject. Serialization hands the supplied PropertyMap to the identity, which writes its own
 * fields, and then returns that same map.
 */
package com.lorriren.asi.def.graph.node.resource.communication;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.PipeIdent;

import java.util.Map;

public class PipeNode extends _ObjectNode {

    /**
     * Assigned once in the constructor and dereferenced by serializeProperties, so a null pipe
     * fails only when the node is serialized.
     */
    private final PipeIdent pipeObj;

    public PipeNode(final PipeIdent pipe) {
        this.pipeObj = pipe;
    }

    @Override
    public PipeIdent getObject() {
        return this.pipeObj;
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
        this.pipeObj.serialize(prop);
        return prop;
    }

}
