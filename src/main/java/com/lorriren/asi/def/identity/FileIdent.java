/*
 * Identifies a file by its context identifier plus a numeric data id, and turns host events about
 * that file into changes on its FileNode in the host state. registerObject creates and registers a
 * bare FileNode, and buildNode rebuilds one from a PropertyMap, for Linux hosts only. The
 * ownership, ACL and alias methods look that node up again, change it, and queue it with
 * addDirtyNode when it is already persisted. The gen*Edge methods only build the file-specific
 * graph edge between two given nodes. Equality and hashing combine the data id with the inherited
 * comparison.
 */
package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.alias.DescriptorClone;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.FileDescCloseEventEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.FileDescControlEventEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.FileDescDupEventEdge;
import com.lorriren.asi.def.graph.edge.event.resource.storage.file.FileOpenEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.HashSet;

/**
 * Identifier of file objects.
 * <p>
 * Files are identified by their context (usually a volume ident)
 * and a data ident.  This class holds the data identifier component.
 * 
 * @see com.lorriren.asi.def.identity.VolumeIdent
 */
public class FileIdent extends StorageIdent {
    /**
     * Boxed, so equals and hashCode call its own equals and hashCode; the constructors fill it
     * from a long or from another FileIdent.
     */
    protected Long dataId;
    /**
     * Shared instance with no context and data id -1; toString prints its volume as UNKNOWN.
     */
    public static FileIdent Unkown = new FileIdent(null, -1);

    public FileIdent(Identifier context, long dataId) {
        super(context);
        this.dataId = dataId;
    }

    /**
     * Copy constructor taking the context and data id of trgFile, which must not be null.
     */
    public FileIdent(FileIdent trgFile) {
        super(trgFile.context);
        this.dataId = trgFile.dataId;
    }

    /**
     * @return the data ID of the file.
     */
    public long getDataID() {
        // Unboxes the field, so a null dataId would throw NullPointerException here.
        return dataId;
    }

    @Override
    public void serialize(PropertyMap map) {
        // Writes the inherited properties before adding DATA_ID.
        super.serialize(map);
        map.setProperty(Property.DATA_ID, dataId);
    }

    /**
     * Builds a Linux file node from the ACL, ownership and file name
     * properties in the property map.
     * @param property
     * @param hostState
     * @return the built file node
     */
    private _ObjectNode buildLinuxNode(PropertyMap property, HostState hostState) {
        // Every property is optional: a missing one leaves its part at the default below (plain
        // ACL, null owner, empty name set).
        Object aclObj = property.getProperty(Property.ACL);
        Object uidObj = property.getProperty(Property.OWNER_ID);
        Object gidObj = property.getProperty(Property.GROUP_ID);
        Object fnSetObj = property.getProperty(Property.FILENAME_SET);
        Object permObj = property.getProperty(Property.LINUX_PERMISSION_BITS);
        AccessControlList acl;
        
        // Without LINUX_PERMISSION_BITS a plain AccessControlList is used; otherwise the Linux
        // subclass is seeded with the permission integer.
        if (permObj == null) {
            acl = new AccessControlList();            
        } else {
            acl = new AccessControlListLinux((Integer)permObj);
        }
        /// add the ACL entries
        if (aclObj != null) {
            // Each serialized entry string is parsed against this host as a Linux entry and
            // appended in array order.
            for (String strEntry : (String[]) aclObj) {
                AccessControlEntry acEntry = AccessControlEntry.deserialize(strEntry, hostState.getHost(), HostOSType.LINUX);
                acl.append(acEntry);
            }
        }
        
        /// set up the file owner and group ownership
        Ownership owner = null;
        // Ownership needs both ids; if either OWNER_ID or GROUP_ID is absent, owner stays null and
        // is passed as null to FileNode.
        if ((uidObj != null) && (gidObj != null)) {
            AccountIdentLinux user = new AccountIdentLinux(hostState.getHost(), (Integer)uidObj);
            AccountIdentLinux group = new AccountIdentLinux(hostState.getHost(), (Integer)gidObj);
            owner = new Ownership(user, group);
        }
        
        /// set up the name space stuff
        HashSet<PathNameAddress> fnSet = new HashSet<PathNameAddress>(); 
        if (fnSetObj != null) {
            // Each name becomes a FilePathName bound to this ident; the HashSet drops names that
            // are equal under FilePathName.equals.
            for (String name : (String[])fnSetObj) {
                fnSet.add(new FilePathName(this, name));
            }
        }

        FileNode fNode = new FileNode(this, acl, owner, fnSet, hostState);
        return fNode;
    }

    @Override
    public _ObjectNode buildNode(PropertyMap property) {
        _ObjectNode node = null;
        // The host's OS type decides how the property map is read.
        HostState hostState = getHostState();
        HostOSType osType = hostState.getOSType();

        // Only the LINUX case assigns node; the WINDOWS and default branches call Misc.FAIL and
        // leave node null.
        switch (osType) {
        case LINUX:
            node = buildLinuxNode(property, hostState);
            break;
        case WINDOWS:
            Misc.FAIL("Unimplemented");
            break;
        default:
            Misc.FAIL("Unrecognized OS Type %s", hostState.getOSType());
            break;
        }

        return node;
    }

    @Override
    public String toString() {
        // Volume id text is taken only when the context is a VolumeIdent; otherwise, including the
        // null context of Unkown, it reads UNKNOWN.
        String volumeId = (context instanceof VolumeIdent) ? ((VolumeIdent) context).volumeId.toString() : "UNKNOWN";
        return String.format("File [vol:%s, data-Id:%d]", volumeId, dataId);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileIdent)) {
            return false;
        }

        FileIdent right = (FileIdent) obj;
        // Any FileIdent subclass can match; equality needs the same inherited comparison and the
        // same data id.
        return super.equals(right) && dataId.equals(right.dataId);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts that equals compares.
        return dataId.hashCode() ^ super.hashCode();
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        // The node is built from just this ident and the host state; ACL, owner and names arrive
        // later through the change methods.
        FileNode fNode = new FileNode(this, hostState);
        ObjectState fState = new ObjectState(this, fNode);
        hostState.registerState(this, fState);
    }

    @Override
    public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
    }

    @Override
    public void changeOwnership(HostState hostState, AccountIdent user, AccountIdent group) {
        // The object must be registered first, since the result of getObjectState is dereferenced
        // without a check.
        ObjectState objState = hostState.getObjectState(this);
        _ObjectNode objNode = objState.getObjectNode();

        // A missing node is reported on stderr with the ident type before the NullPointerException
        // is thrown.
        if (objNode == null) {
            System.err.println("Exception source : " + getType().toString());
            throw new NullPointerException("Can't find the object state.");
        }

        FileNode fNode = (FileNode) objNode;

        // User and group are set together in one new Ownership.
        fNode.setOwnership(new Ownership(user, group));
        
        // Only nodes that are already persisted are queued with addDirtyNode.
        if (fNode.isPersisted()) {
        	hostState.addDirtyNode(fNode);
        }
    }

    @Override
    public void changeACL(HostState hostState, AccessControlList acl, ACLOperation op) {
        // A null acl is rejected before any state lookup.
        if (acl == null) {
            throw new IllegalArgumentException("The acl can't be a null");
        }

        ObjectState objState = hostState.getObjectState(this);
        _ObjectNode objNode = objState.getObjectNode();

        if (objNode == null) {
            System.err.println("Exception source : " + getType().toString());
            throw new NullPointerException("Can't find the object state.");
        }

        FileNode fNode = (FileNode) objNode;
        // FileNode uses op to decide how acl combines with the current list.
        fNode.changeACL(acl, op);
        
 // file nodes that are persisted must register their changes        
        if (fNode.isPersisted()) {
        	hostState.addDirtyNode(fNode);
        }
    }

    /**
     * Used for calls that assign a value to an Descriptor alias.
     * A descriptor state is created and added to the source process state.
     * 
     * @param hostState
     * @param evtSrc
     * @param desc		the descriptor that is assigned
     * @param refer the alias that is given an descriptor.
     */
    @Override
    public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtSrc, DescriptorAlias desc, AddressAlias refer) {
        // Looks up the calling process by evtSrc; its ProcessIdent is recorded as the referrer
        // below.
        ProcessState pState = hostState.getProcessState(evtSrc);
        ProcessIdent srcProc = pState.getProcIdent();
        DescriptorState dState;
        // Implicit descriptors get the one-argument DescriptorState; all others pass null and
        // true.
        if (desc instanceof ImplicitDescriptor) {
            dState = new DescriptorState(this);
        } else {
            dState = new DescriptorState(this, null, true);
        }
        // Steps run in this order: the descriptor is bound in the process state, a reference is
        // added to the object state, then refer joins the node's names.
        pState.addDescriptorState(desc, dState);

        ObjectState objState = hostState.getObjectState(this);
        objState.addReference(srcProc, desc);
        FileNode fNode = (FileNode) hostState.getObjectNode(this);
        // refer must be a PathNameAddress, or the cast throws ClassCastException.
        fNode.addPathName((PathNameAddress) refer);

            // file nodes that are persisted must register their changes        
        if (fNode.isPersisted()) {
        	hostState.addDirtyNode(fNode);
        }
    }

    /**
     * Adds an alias to the Set of filenames (PathName Address) for the given
     * file object.
     * <p>
     * The alias is then referenced in this file.
     * 
     * @param hostState
     * @param evtSrc
     * @param alias
     *            The provided alias that is used to refer to this file
     * @param refer
     */
    @Override
    public void ctrlAddressableAlias(HostState hostState, EntityIdent evtSrc, PathNameAddress alias, AddressAlias refer) {
        // Unlike ctrlDescriptorAlias, no process or descriptor state changes here; only the node's
        // name set grows, by alias rather than refer.
        _ObjectNode objNode = hostState.getObjectNode(this);
        if (objNode == null) {
            System.err.println("Exception source : " + getType().toString());
            throw new NullPointerException("Can't find the object state.");
        }

        FileNode fNode = (FileNode) objNode;
        fNode.addPathName(alias);

                // file nodes that are persisted must register their changes        
        if (fNode.isPersisted()) {
        	hostState.addDirtyNode(fNode);
        }
    }
    

    @Override
    public _BaseEdge genDescriptorCloseEdge(DescriptorAlias desc, _ObjectNode srcNode,
            _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        FileDescCloseEventEdge fdcEdge = new FileDescCloseEventEdge(srcNode, trgNode, timeStamp, seq, tid);
        fdcEdge.setDescriptor(desc);
        return fdcEdge;
    }

    @Override
    public _BaseEdge genDescriptorCloneEdge(_ObjectNode srcNode, _ObjectNode trgNode, HighLevelEvent cause, long seq) {
        // cause must be a DescriptorClone; thread id and timestamp come from it, and only seq
        // comes from the caller.
        Misc.ASSERT(cause instanceof DescriptorClone);
        DescriptorClone descClone = (DescriptorClone) cause;
        long tid = descClone.getSrcThreadId();
        long timestamp = descClone.getTimestamp();
        DescriptorAlias oldDesc = descClone.getOldDescriptor();
        DescriptorAlias newDesc = descClone.getNewDescriptor();
        // The edge records both the old and the new descriptor of the duplication.
        FileDescDupEventEdge fddEdge = new FileDescDupEventEdge(srcNode, trgNode, timestamp, seq, tid);
        fddEdge.setOldDescriptor(oldDesc);
        fddEdge.setNewDescriptor(newDesc);

        return fddEdge;
    }

    @Override
    public _BaseEdge genDescriptorPropertyEdge(_ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        // Descriptor control edges carry no descriptor, unlike the close edge above.
        FileDescControlEventEdge fdcEdge = new FileDescControlEventEdge(srcNode, trgNode, timeStamp, seq, tid);
        return fdcEdge;
    }

    @Override
    public _BaseEdge genObjectOpenEdge(_ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        // Open edge for files; timestamp, seq and tid are passed straight through.
        FileOpenEventEdge foEdge = new FileOpenEventEdge(srcNode, trgNode, timeStamp, seq, tid);
        return foEdge;
    }
}
