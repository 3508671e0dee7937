/*
 * Writes a graph of nodes and edges into a Neo4j store through a non-transactional BatchInserter
 * that stays open until shutdown. insertEdges persists each edge's endpoints through createNode
 * and then creates the relationship, caching labels and relationship types by name. Each new ID is
 * written back onto the node or edge object, so later property updates find it by ID. When
 * createIndex is set, the non-array property keys seen for each label are collected, and shutdown
 * turns them into deferred schema indexes before closing the inserter. checkExistingIndices is
 * separate: it opens and shuts down its own embedded database on STORE_DIR.
 */
package com.lorriren.asi.storage;

import com.lorriren.asi.ASIMain;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.neo4j.graphdb.DynamicLabel;
import org.neo4j.graphdb.DynamicRelationshipType;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.RelationshipType;
import org.neo4j.graphdb.Transaction;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.graphdb.schema.IndexDefinition;
import org.neo4j.graphdb.schema.Schema;
import org.neo4j.unsafe.batchinsert.BatchInserter;
import org.neo4j.unsafe.batchinsert.BatchInserters;

public class Neo4JStorage extends Storage {

    /**
     * Relative to the working directory; used when no file name is given, by this class and by
     * StorageManager's delete step.
     */
    public static final String STORE_DIR = "./graph_db";
    private final BatchInserter inserter;
    private boolean createIndex;

    private final HashMap<String, Label> labelMap;
    private final HashMap<String, RelationshipType> relTypeMap;
    /**
     * For each label, the property keys that will get an index at shutdown; filled only while
     * createIndex is true.
     */
    private final HashMap<Label, HashSet<String>> propertyMap;

    /**
     * Returns true if at least one index exists. The finally block shuts the embedded database
     * down even when the read throws.
     */
    public static boolean checkExistingIndices() {
        //check if the database at STORE_DIR already has indices
        GraphDatabaseService gdb = new GraphDatabaseFactory().newEmbeddedDatabase(STORE_DIR);
        try (Transaction tx = gdb.beginTx()) {
            Schema schema = gdb.schema();
            Iterator<IndexDefinition> it = schema.getIndexes().iterator();
            boolean ret = it.hasNext();
            tx.success();
            return ret;
        } finally {
            gdb.shutdown();
        }
    }

    /**
     * A null DBfilename opens the inserter on STORE_DIR.
     */
    protected Neo4JStorage(boolean createIndex, String DBfilename) {
        this.createIndex = createIndex;
        labelMap = new HashMap<>();
        relTypeMap = new HashMap<>();
        propertyMap = new HashMap<>();

        if (DBfilename == null) {
            inserter = BatchInserters.inserter(STORE_DIR);
        } else {
            inserter = BatchInserters.inserter(DBfilename);
        }
    }

    /**
     * A node shared by several edges is inserted only once: after the first call it is persisted,
     * and later calls return its stored ID.
     */
    private long createNode(BatchInserter inserter, _ObjectNode node) {
        if (node.isPersisted()) {
            return node.getID();
        }
        String nodeType = node.getType();
        if (!labelMap.containsKey(nodeType)) {
            Label tmpLabel = DynamicLabel.label(nodeType);
            labelMap.put(nodeType, tmpLabel);
        }
        Label nodeLabel = labelMap.get(nodeType);
        PropertyMap prop = new PropertyMap();
        // serializeProperties fills prop and also returns the map that is written; the index loop
        // below reads prop.
        Map<String, Object> property = node.serializeProperties(prop);
        long nodeId = inserter.createNode(property, nodeLabel);
        // Records the ID on the node, so that the isPersisted check above and updateNodeProperty
        // use it.
        node.setPersisted(nodeId);

        if (createIndex) {
            if (!propertyMap.containsKey(nodeLabel)) {
                propertyMap.put(nodeLabel, new HashSet<String>());
            }
            // Keys come from prop, which serializeProperties fills, not from the returned map.
            // Array values (e.g. the file name set) get no index: Neo4j indexes them with
            // sun.misc.BASE64Encoder, which Java 9 and later lack, so shutdown would fail.
            for (String key : prop.keySet()) {
                if (!prop.get(key).getClass().isArray()) {
                    propertyMap.get(nodeLabel).add(key);
                }
            }
        }
        return nodeId;
    }

    @Override
    public PropertyMap getNodeProperty(long nodeId) {
        Map<String, Object> prop = inserter.getNodeProperties(nodeId);
        return new PropertyMap(prop);
    }

    /**
     * Writes the node's freshly serialized properties under its stored ID. It does not touch
     * propertyMap, so keys that first appear in an update get no index.
     */
    public void updateNodeProperty(_ObjectNode node) {
        if (!node.isPersisted()){
            System.err.println("This node hasn't been persisted yet");
            return;
        }
        PropertyMap prop = new PropertyMap();
        Map<String, Object> property = node.serializeProperties(prop);
        inserter.setNodeProperties(node.getID(), property);
    }

    public void updateEdgeProperty(_BaseEdge edge) {
        if (!edge.isPersisted()){
            System.err.println("This edge hasn't been persisted yet");
            return;
        }
        PropertyMap prop = new PropertyMap();
        Map<String, Object> property = edge.serializeProperties(prop);
        inserter.setRelationshipProperties(edge.getID(), property);
    }

    @Override
    public void writeDirtyNodes(Set<_ObjectNode> set) {
        for (_ObjectNode node : set) {
            updateNodeProperty(node);
        }
        set.clear();
    }

    @Override
    public void writeDirtyEdges(Set<_BaseEdge> set) {
        for (_BaseEdge edge : set) {
            updateEdgeProperty(edge);
        }
        set.clear();
    }

    @Override
    public void insertEdges(List<_BaseEdge> edges) {
        for (_BaseEdge edge : edges) {
            _ObjectNode srcNode = edge.getSourceNode();
            _ObjectNode trgNode = edge.getTargetNode();
            if (srcNode == null || trgNode == null) {
                System.out.println(edge.getClass().getSimpleName());
            }
            // Both endpoints are persisted first because createRelationship needs their IDs; the
            // source node is created before the target.
            long srcNodeId = createNode(inserter, srcNode);
            long trgNodeId = createNode(inserter, trgNode);
            String edgeType = edge.getType();
            if (!relTypeMap.containsKey(edgeType)) {
                DynamicRelationshipType type = DynamicRelationshipType.withName(edgeType);
                relTypeMap.put(edgeType, type);
            }
            PropertyMap prop = new PropertyMap();
            Map<String, Object> property = edge.serializeProperties(prop);
            long edgeId = inserter.createRelationship(srcNodeId, trgNodeId, relTypeMap.get(edgeType),
                    property);
            // Stores the relationship ID so updateEdgeProperty can later rewrite this edge's
            // properties.
            edge.setPersisted(edgeId);
        }
        // Empties the caller's list once every edge has been written.
        edges.clear();
    }

    /**
     * Prints each key and value; array values are printed element by element as "[i] value".
     */
    private void printProperty(Map<String, Object> property) {
        for (String key : property.keySet()) {
            System.out.print("\t" + key + " : ");
            Object val = property.get(key);
            if (val.getClass().isArray()) {
                int length = java.lang.reflect.Array.getLength(val);
                for (int i = 0; i < length; i++) {
                    System.out.print("[" + i + "] " + java.lang.reflect.Array.get(val, i).toString() + " ");
                }
                System.out.println();
            } else {
                System.out.println(val.toString());
            }

        }
        System.out.println();
    }

    /**
     * Creates one deferred index per recorded key, only for labels that have an entry in
     * propertyMap.
     */
    private void buildIndices() {
        for (Label label : labelMap.values()) {
            if (!propertyMap.containsKey(label)) {
                continue;
            }
            for (String prop : propertyMap.get(label)) {
                inserter.createDeferredSchemaIndex(label).on(prop).create();
            }
        }
    }

    /**
     * Indexes are declared before inserter.shutdown because deferred indexes are built when the
     * inserter shuts down. Both createIndex flags are cleared, so a second call does not declare
     * them again.
     */
    @Override
    public void shutdown() {
        if (createIndex) {
            buildIndices();
            ASIMain.createIndex = false;
            createIndex = false;
        }
        inserter.shutdown();
    }
}
