/*
 * Holds a key-value store's identity with its current ACL and optional owner, and keeps no change
 * history. The ACL starts as a Linux ACL on Linux hosts and as the unknown ACL elsewhere, and
 * ownership starts null. serializeProperties writes the identity and ACL fields every time, and
 * the owner's fields only once an owner is set.
 */
package com.lorriren.asi.def.graph.node.resource.storage;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccessControlListLinux;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.event.state.HostOSType;

import java.util.Map;

public class KVStoreNode extends _ObjectNode {
    
    private final KVStoreIdent kvstoreIdent; 
    private AccessControlList acl;
    private Ownership ownership;

    public KVStoreNode(KVStoreIdent kvstoreIdent, HostOSType osType) {
        this.kvstoreIdent = kvstoreIdent; 
        this.ownership = null;
        if (osType.equals(HostOSType.LINUX)){
            this.acl = new AccessControlListLinux(-1); 
        } else { 
            this.acl = AccessControlList.UNKNOWN();
        }
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        this.kvstoreIdent.serialize(prop);
        // Called unconditionally, so setACL must never be given null or serialization throws
        // NullPointerException.
        this.acl.serialize(prop);
        if (this.ownership != null)
            this.ownership.serialize(prop);
        return prop;
    }

    @Override
    public KVStoreIdent getObject() {
        return kvstoreIdent;
    }

    @Override
    public Ownership getOwnership() {
        return this.ownership;
    }

    /**
     * Replaces the owner without recording the previous one. Passing null drops the owner from
     * later serialization.
     */
    public void setOwnership(Ownership ownership) {
        this.ownership = ownership;
    }

    @Override
    public AccessControlList getACL() {
        return this.acl; 
    }

    public void setACL(AccessControlList acl) { 
        this.acl = acl; 
    }

}
