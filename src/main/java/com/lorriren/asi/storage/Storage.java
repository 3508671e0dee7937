/*
 * Abstract storage back end: inserts batches of edges, writes back dirty nodes and edges, reads a
 * node's properties by ID, and shuts down.
 */
package com.lorriren.asi.storage;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

import java.util.List;
import java.util.Set;

public abstract class Storage {

    /**
     * Marker value -1, outside the non-negative IDs Neo4j assigns.
     */
    public final static int NOT_PERSISTED = -1;

    public abstract void insertEdges(List<_BaseEdge> edges);

    public abstract void writeDirtyNodes(Set<_ObjectNode> set);

    public abstract void writeDirtyEdges(Set<_BaseEdge> set);

    public abstract void shutdown();

    public abstract PropertyMap getNodeProperty(long nodeId);
}
