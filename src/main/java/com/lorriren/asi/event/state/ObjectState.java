/*
 * Tracks one object's graph node and, per process, the set of descriptor aliases it holds to that
 * object. addReference and removeReference keep no empty sets, so a process key exists only while
 * it holds an alias. LRUMap uses hasNoReference to pick entries it may evict.
 */
package com.lorriren.asi.event.state;

import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.ProcessIdent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Keeps the node of an object and, per process, the descriptors that refer to it.
 */
public class ObjectState implements Serializable {

	private final ObjectIdent objectIdent;
	private _ObjectNode objectNode;

	private Map<ProcessIdent, Set<DescriptorAlias>> refTable;

	public ObjectIdent getObjectIdent() {
        return objectIdent;
    }

    public _ObjectNode getObjectNode() {
        return objectNode;
    }

    public void setObjectNode(_ObjectNode objNode) {
        this.objectNode = objNode;
    }

    public boolean hasNoReference() {return refTable.isEmpty();}

    public Set<ProcessIdent> getRefProcessSet() {return refTable.keySet();}

    /**
     * Returns null for a process that holds no alias.
     */
    public Set<DescriptorAlias> getDescriptors(ProcessIdent proc) { return refTable.get(proc);}

    /**
     * Counts processes, not descriptors: one process holding three aliases gives 1.
     */
    public int getReferenceCount() {return refTable.size();}

    public Map<ProcessIdent, Set<DescriptorAlias>> getReferenceTable() {
        return refTable;
    }

    public ObjectState(ObjectIdent objIdent, _ObjectNode objNode) {
        this.objectIdent = objIdent;
        this.objectNode = objNode;

        this.refTable = new HashMap<>();
    }

	public void addReference(ProcessIdent proc, DescriptorAlias desc) {
		if (!refTable.containsKey(proc)) {
			Set<DescriptorAlias> descSet = new HashSet<>();
			descSet.add(desc);
			refTable.put(proc, descSet);
		}
		else {
			Set<DescriptorAlias> descSet = refTable.get(proc);
			descSet.add(desc);
		}
	}

	/**
	 * Removing a process's last alias deletes its key, so hasNoReference turns true when the last
	 * process lets go; unknown processes or aliases are ignored.
	 */
	public void removeReference(ProcessIdent proc, DescriptorAlias desc) {
		if (refTable.containsKey(proc)) {
			Set<DescriptorAlias> descSet = refTable.get(proc);
			descSet.remove(desc);
			if (descSet.isEmpty()) {
				refTable.remove(proc);
			}
		}
	}

	/**
	 * True when the given ownership differs from the node's. A node without ownership first prints
	 * its class and object.
	 */
	public boolean isOwnershipChanged(Ownership o) {
		if (objectNode.getOwnership() == null) {
			System.out.println(objectNode.getClass().getSimpleName());
			System.out.println(objectNode.getObject());
		}
		return !o.equals(objectNode.getOwnership());
	}

	public boolean isACLChanged(AccessControlList acl) {
		return !objectNode.getACL().equals(acl);
	}

	/**
	 * Uses the given map as it is, so later reference changes act on the caller's map.
	 */
	public void setReferenceTable(Map<ProcessIdent, Set<DescriptorAlias>> referenceTable) {
		this.refTable = referenceTable;
	}

}
