/*
 * Caches object states by identifier in access order. When eviction is on, put drops unreferenced
 * entries from the least recently used end before inserting. Evicted entries whose node is
 * persisted are recorded in removed with their node ID, and get rebuilds them from storage and
 * puts them back. Unpersisted socket entries are simply dropped.
 */
package com.lorriren.asi.event.state;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.storage.StorageManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LRUMap implements Serializable {
    private final int maxEntries;
    private final LinkedHashMap<ObjectIdent, ObjectState> cache;
    /**
     * Maps each evicted persisted identifier to its node ID; an entry leaves this map only when
     * get reloads it.
     */
    private final HashMap<ObjectIdent, Long> removed;
    private boolean removeOldest;

    public void setRemoveOldest(boolean removeOldest) {
        this.removeOldest = removeOldest;
    }

    public LRUMap(int initialCapacity, int maxEntries) {
        this.maxEntries = maxEntries;
        // The true flag orders iteration from least to most recently accessed, so get and put move
        // a key to the young end and eviction starts from the old one.
        this.cache = new LinkedHashMap<>(initialCapacity, 0.75f, true);
        this.removed = new HashMap<>();
        this.removeOldest = false;
    }

    public LRUMap(LRUMap map) {
        this.maxEntries = map.maxEntries;
        this.cache = new LinkedHashMap<>(map.cache.size(), 0.75f, true);
        this.cache.putAll(map.cache);
        this.removed = new HashMap<>(map.removed);
        this.removeOldest = map.removeOldest;
    }

    public synchronized Set<ObjectIdent> keySet() {
        return cache.keySet();
    }

    public Set<Map.Entry<ObjectIdent, ObjectState>> entrySet() {
        return cache.entrySet();
    }

    public int size() {
        return cache.size();
    }

    /**
     * Unlike the Map overload, this also takes the other map's removed records and never evicts.
     */
    public void putAll(LRUMap map) {
        cache.putAll(map.cache);
        removed.putAll(map.removed);
    }

    public void putAll(Map<ObjectIdent, ObjectState> map) {
        cache.putAll(map);
        if (removeOldest) {
            removeOldObjects();
        }
    }

    /**
     * Only the live entry is dropped; any record in removed for the same key stays.
     */
    public void remove(ObjectIdent obj) {
        cache.remove(obj);
    }

    /*
     * Load object node from database
     */
    private ObjectState retrieveFromDB(ObjectIdent obj, long nodeId) {
        System.err.println("retrieveFromDB called!!!!");
        PropertyMap prop = null;
        // Only file identifiers get stored properties; other types build their node from a null
        // property map.
        if (obj instanceof FileIdent) {
            prop = StorageManager.getNodeProperty(nodeId);
        }
        _ObjectNode node = obj.buildNode(prop);
        ObjectState objState = new ObjectState(obj, node);

        return objState;
    }

    public ObjectState get(ObjectIdent key) {
        ObjectState value = cache.get(key);
        if (value == null && removed.containsKey(key)) {
            long nodeId = removed.get(key);
            value = retrieveFromDB(key, nodeId);
            cache.put(key, value);
            removed.remove(key);
        }
        return value;
    }

    private void removeOldObjects() {
        List<ObjectIdent> toRemove = new LinkedList<>();
        Iterator<Map.Entry<ObjectIdent, ObjectState>> iter = cache.entrySet().iterator();

        // Keys are collected first because removing from cache mid-iteration throws
        // ConcurrentModificationException. Pending removals count toward the bound: with
        // maxEntries 3 and three unreferenced persisted entries, the eldest is marked and 3 - 1
        // falls below 3. The following put brings the size back to 3.
        while (iter.hasNext() && cache.size() - toRemove.size() >= maxEntries) {
            Map.Entry<ObjectIdent, ObjectState> eldest = iter.next();
            ObjectIdent obj = eldest.getKey();
            ObjectState state = eldest.getValue();
            _ObjectNode node = state.getObjectNode();

            // Entries still referenced are skipped, so the cache stays above maxEntries when every
            // old entry is in use.
            if (state.hasNoReference() == true) {
                boolean socketObj = (obj instanceof INetSocketIdent || obj instanceof UDSocketIdent);
                if (node.isPersisted()) {
                    removed.put(obj, node.getID());
                    toRemove.add(eldest.getKey());
                } else if (socketObj) {
                    toRemove.add(eldest.getKey());
                }
            }
        }

        for (ObjectIdent obj : toRemove) {
            cache.remove(obj);
        }
        toRemove.clear();
    }

    public void put(ObjectIdent key, ObjectState value) {
        if (removeOldest) {
            removeOldObjects();
        }
        cache.put(key, value);
    }

    public void printStatistics() {
        System.out.println("# size = " + cache.size());
        System.out.println("# removed = " + removed.size());
    }
}
