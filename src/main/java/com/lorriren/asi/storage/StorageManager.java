/*
 * Holds one Storage instance in a static field. createDatabase must be called first: it deletes
 * the existing store directory and then builds the back end. Every other method delegates to that
 * instance and throws NullPointerException if none exists, for example after shutdownDatabase.
 */
package com.lorriren.asi.storage;

import com.lorriren.asi.ASIMain;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.neo4j.kernel.impl.util.FileUtils;

public class StorageManager {

    private static Storage instance = null;
    static String _DBType = null;
    static String _DBfilename = null;
    static boolean _createIndex = false;

    /**
     * Only the exact, case-sensitive type "Neo4J" creates a back end; any other type returns false
     * after the old directory has already been deleted.
     */
    public static boolean createDatabase(boolean createIndex, String Database, String filename) {
        _createIndex = createIndex;
        _DBType = Database;
        _DBfilename = filename;
        // Runs after the fields are set, so it deletes the directory this call will use: filename
        // if given, otherwise STORE_DIR.
        removeDatabase();
        if (_DBType.equals("Neo4J")) {
            instance = new Neo4JStorage(_createIndex, _DBfilename);
            if (instance == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static void removeDatabase() {
        //remove the existent Neo4J database
        try {
            FileUtils.deleteRecursively(new File(_DBfilename == null ? Neo4JStorage.STORE_DIR : _DBfilename));
        } catch (IOException ex) {
            // A failed delete is only logged; creating the store then goes ahead on whatever is
            // left.
            Logger.getLogger(ASIMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void shutdownDatabase() {
        instance.shutdown();
        // Clears the instance, so a later call needs a new createDatabase.
        instance = null;
    }

    public static void writeDirty(Set<_ObjectNode> nodeSet, Set<_BaseEdge> edgeSet) {
        // Nodes are written before edges; both caller sets are emptied.
        instance.writeDirtyNodes(nodeSet);
        instance.writeDirtyEdges(edgeSet);
    }

    public static void insertEdges(List<_BaseEdge> edges) {
        instance.insertEdges(edges);
    }

    public static PropertyMap getNodeProperty(long nodeId) {
        return instance.getNodeProperty(nodeId);
    }
}
