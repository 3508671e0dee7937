/*
 * Tracks one file in the graph: its fixed identity, current ACL and owner, the path names it was
 * seen under, and a history of ACL and ownership values. Each setACL, changeACL or setOwnership
 * call logs an entry stamped with the host's current sequence number, and records that sequence's
 * event timestamp when the sequence first appears. serializeProperties writes the identity, both
 * logs as strings, the sequence-to-timestamp map as JSON and the path names as a string array.
 */
package com.lorriren.asi.def.graph.node.resource.storage;

import com.google.gson.Gson;
import com.lorriren.asi.def.graph.EventLog;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccessControlListLinux;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.FilePathName;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FileNode extends _ObjectNode {

    private final FileIdent fileIdent;
    /**
     * Not saved with the node; HostState sets it again when it restores the node.
     */
    private transient HostState hostState;
    private AccessControlList curACL;
    /**
     * Holds full ACL snapshots after each change, not the deltas, each tagged with a host
     * sequence.
     */
    private EventLog<AccessControlList> ACLLog = new EventLog<>();
    private Ownership curOwner;
    private EventLog<Ownership> OwnerLog = new EventLog<>();
    /**
     * May be null when a constructor got no usable path. addPathName creates it on demand, and
     * serializeProperties skips it while it is null or empty.
     */
    private HashSet<PathNameAddress> pathNames;
    // host sequence number -> event timestamp
    private HashMap<Long, Long> SEQtoTS = new HashMap<Long, Long>();

    @Override
    public FileIdent getObject() {
        return this.fileIdent;
    }

    @Override
    public Ownership getOwnership() {
        return curOwner;

    }

    public void setHostState(HostState hostState) {
        this.hostState = hostState;
    }

    public void setOwnership(Ownership ownership) {
        this.curOwner = ownership;
        // Logs the new owner under the current host sequence. A null owner is stored and logged as
        // given.
        this.OwnerLog.add(new EventLog.EventEntry<Ownership>(getHostSeq(), curOwner));
    }

    @Override
    public AccessControlList getACL() {
        return this.curACL;
    }

    public void changeACL(AccessControlList acl, ACLOperation op) {
        // applyDelta returns the resulting list, which replaces the current one. The log keeps
        // that combined result, not the delta passed in.
        this.curACL = this.curACL.applyDelta(acl, op);
        this.ACLLog.add(new EventLog.EventEntry<AccessControlList>(getHostSeq(), this.curACL));
    }

    public void setACL(AccessControlList acl) {
        this.curACL = acl;
        this.ACLLog.add(new EventLog.EventEntry<AccessControlList>(getHostSeq(), this.curACL));
    }

    /**
     * Keeps only the first timestamp seen for a sequence. If two ACL changes happen at sequence 7
     * with timestamps 100 and 105, both log entries carry 7 and SEQtoTS maps 7 to 100. Because
     * this dereferences hostState, it throws NullPointerException until setHostState restores that
     * state after loading.
     */
    private long getHostSeq() {
        long seq = hostState.getSeq();
        if (!SEQtoTS.containsKey(seq)) {
            SEQtoTS.put(seq, hostState.getEventTS());
        }
        return seq;
    }

    public FileNode(FileIdent fileIdent, HostState hostState) {
        this.fileIdent = fileIdent;
        // Must be assigned before setACL, since setACL calls getHostSeq, which reads the host
        // state.
        this.hostState = hostState;
        // Linux hosts start with a Linux ACL and other OS types get the unknown ACL. Either way
        // one ACL entry is logged at construction, while no ownership entry is.
        if (hostState.osType.equals(HostOSType.LINUX)) {
            this.setACL(new AccessControlListLinux(-1));
        } else {
            this.setACL(AccessControlList.UNKNOWN());
        }
        this.pathNames = new HashSet<PathNameAddress>();
    }

    public FileNode(final FileIdent fileIdent, final AccessControlList acl,
            final Ownership ownership, final HashSet<PathNameAddress> pathNames,
            HostState hostState) {
        this.fileIdent = fileIdent;
        this.hostState = hostState;
        this.setACL(acl);
        this.setOwnership(ownership);
        this.pathNames = pathNames;
    }

    public FileNode(final FileIdent fileIdent, final AccessControlList acl,
            final Ownership ownership, final PathNameAddress pathName,
            HostState hostState) {
        this.fileIdent = fileIdent;
        this.hostState = hostState;
        this.setACL(acl);
        this.setOwnership(ownership);
        // A null path leaves pathNames null rather than creating an empty set.
        if (pathName != null) {
            this.pathNames = new HashSet<PathNameAddress>();
            this.pathNames.add(pathName);
        }
    }

    public FileNode(final FileIdent fileIdent, final AccessControlList acl,
            final Ownership ownership, final String pathName,
            HostState hostState) {
        this.fileIdent = fileIdent;
        this.hostState = hostState;
        this.setACL(acl);
        this.setOwnership(ownership);
        // Null or empty strings add no path, the same as in addFileName.
        if (pathName != null && pathName.length() > 0) {
            this.pathNames = new HashSet<PathNameAddress>();
            FilePathName fPath = new FilePathName(fileIdent, pathName);
            this.pathNames.add(fPath);
        }
    }

    public boolean addPathName(PathNameAddress pathname) {
        if (this.pathNames == null) {
            this.pathNames = new HashSet<PathNameAddress>();
        }
        if (pathname == null) {
            return false;
        }
        // Returns false when an equal path is already present, following HashSet.add.
        return this.pathNames.add(pathname);
    }

    public final boolean addFileName(final FileIdent file, final String pathName) {
        if (pathName == null || pathName.length()==0){
            return false;
        }
        FilePathName filePath = new FilePathName(file, pathName);
        return this.addPathName(filePath);
    }

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        this.fileIdent.serialize(prop);
        if (this.ACLLog.size() > 0) {
            prop.setProperty(Property.ACL, this.ACLLog.toString());
        }
        if (this.OwnerLog.size() > 0) {
            prop.setProperty(Property.OWNER, OwnerLog.toString());
        }
        if (this.SEQtoTS.size() > 0) {
            prop.setProperty(Property.SEQtoTS, new Gson().toJson(SEQtoTS));
        }
        if (this.pathNames != null && !this.pathNames.isEmpty()) {
            // Array order is whatever the HashSet iterates, with no guarantee of insertion order.
            String[] fnSet = new String[this.pathNames.size()];
            int i = 0;
            for (PathNameAddress fpName : this.pathNames) {
                fnSet[i++] = fpName.serializeToRet();
            }
            prop.setProperty(Property.FILENAME_SET, fnSet);
        }
        return prop;
    }
}
