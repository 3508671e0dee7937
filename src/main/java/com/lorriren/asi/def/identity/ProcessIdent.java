package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.event.NamedValueMap;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.List;
import java.util.Map;

/**
 * Identifies a process by host, OS process ID and start time, so a reused PID with a different
 * start time is a different process.
 */
public class ProcessIdent extends EntityIdent {
    public static final String LogGroup = "GraphGen.Identity.Process";
    protected static final GroupLogger Log = new GroupLogger(ProcessIdent.LogGroup);

    public long getPid() {
        return pid;
    }

    public long getStartTime() {
        return startTs;
    }

    public long getIdNumber() {
        return pid;
    }
    /**
     * Stored boxed; getPid and getIdNumber widen it to long.
     */
    private final Integer pid;
    private final Long startTs;

/**
 * Constructor for the current process identifier.
 *
 * @param host The host system the process belongs to
 * @param pid The process ID to reference
 * @param startTs The OS timestamp of when the ID was created
 */

    public ProcessIdent (HostIdent host, int pid, long startTs) {
	super (host);
	this.pid = pid;
	this.startTs = startTs;
    }

/**
 * Obtain the current process node from a process identifier.
 *
 * @param proc The process identifier for which to obtain the node
 */
    public static ProcessNode getProcessNode (ProcessIdent proc) {
        // Expects the host and process state to exist already; it asserts on a missing process
        // state, unlike getNode, which returns null.
        HostIdent host = proc.getHostContext();
        HostState hostState = HostState.getHostState(host.getHostId());
        ProcessState procState = hostState.getProcessState(proc);
        Misc.ASSERT(procState != null);
        return procState.getProcNode();
    }

/**
 * Obtain a hash-code for the process identifier.
 *
 * @return The hash-code
 */

    public int hashCode () {
	// XORs the same three parts that equals compares, so equal identifiers always hash alike.
	return super.hashCode() ^ pid.hashCode() ^ startTs.hashCode();
    }

/**
 * Compare a process identifier to this process identifier.
 *
 * This only returns true if the process ID and process start-time
 * are identical and if the host's identity is the same.
 * 
 * @param obj The object to compare
 * @return True if this and the other process identifiers are equal
 */

    public boolean equals (Object obj) {
        
        // Requires an exact class match, so a subclass instance never equals a ProcessIdent.
        if (this.getClass() != obj.getClass())
        {
            return false;
        }
        
	ProcessIdent right = (ProcessIdent) obj;
	return super.equals(right) && pid.equals(right.pid) && startTs.equals(right.startTs);
    }

    public ProcessNode getNode(HostState hostState) {
        ProcessState pState = hostState.getProcessState(this);
        // A process with no state on this host yields null.
        if (pState == null) {
            return null;
        }
        return pState.getProcNode();
    }

    /**
     * Registers this identifier as a child of the process behind evtSrc. The child node takes the
     * parent's access, real and effective owners, and the child state gets a copy of the parent's
     * descriptor table.
     */
    public void registerObject(HostState hostState, EntityIdent evtSrc ,HighLevelEvent cause) {
        ProcessIdent srcProc = hostState.getProcessIdent(evtSrc); 
        ProcessState parentPState = hostState.getProcessState(srcProc);
        // Without parent state nothing is registered, and the child stays unknown to the host.
        if (parentPState == null) {
            System.err.println("ASSERT: parentPState should not be null when registering its child");
            return;
        }
        ProcessNode srcNode = parentPState.getProcNode();
        ProcessNode trgNode = new ProcessNode(this, srcNode.getAccessOwner(), srcNode.getRealOwner(),srcNode.getEffectiveOwner(), null, null, hostState);
        
        ProcessState childPState = new ProcessState(this, trgNode);
        // The copy comes before the loop so each inherited descriptor adds a reference held by the
        // child. Object counts then match the number of tables holding them.
        childPState.copyDescriptorTable(parentPState);
        // increment any reference counts associated to this process and
        // its descriptors.
        for (Map.Entry <DescriptorAlias, DescriptorState> entry : childPState.getDescriptorEntries()) {
            DescriptorAlias desc = entry.getKey();
            DescriptorState descState = entry.getValue();
            ObjectIdent objIdent = descState.getReferencedObject();
            ObjectState objState = hostState.getObjectState(objIdent);
            objState.addReference(this, desc);
        }
        // Registered last, after every reference count has been raised.
        hostState.registerState(this, childPState);
    }

    public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        
        // A process can only be removed once all of its descriptors have been deleted.
        ProcessState myProcState = hostState.getProcessState(this);    
        // Removal only happens once the descriptor table is empty. Otherwise the process stays
        // registered and an error is printed.
        if (myProcState.hasNoDescriptors()) {
            // remove threads belonging to the current process before removing the current process 
            myProcState.removeAllThreads(hostState);
            // A ProcessEnd produced by state complement moves the process to VC instead of
            // deleting it.
            if (cause instanceof ProcessEnd && ((ProcessEnd) cause).isGeneratedByStateComplement) {
                hostState.moveProcessToVC(this);
            }
            else {
                hostState.removeProcess(this);
            }
        }
        else {
            System.err.println("ProcessEnd event failed to delete some descriptors");
        }
        // Reached on both branches, so a non-empty table also reaches this assertion.
        Misc.ASSERT(myProcState.hasNoDescriptors());
    }


    /**
     * Only MetaOwnership maps are accepted; any other type throws IllegalArgumentException. Each
     * owner field missing from the map keeps the node's current value.
     */
    public void ctrlMetaAccessIdent(HostState hostState, AccessRight right, NamedValueMap map) {
        if (!(map instanceof MetaOwnership)) {
            System.err.println("Argument type : " + map.getClass().getSimpleName());
            throw new IllegalArgumentException("MetaOwnership type is expected for an argument.");
        }
        ProcessState pState = hostState.getProcessState(this);
        Misc.ASSERT(pState != null);
        ProcessNode pNode = pState.getProcNode();
        // Same object as pNode, so owners are changed in place on the existing node.
        ProcessNode newNode = pNode;
        MetaOwnership mo = (MetaOwnership) map;
       
        switch(hostState.getOSType()) {
            case LINUX:
                AccountIdent user = mo.get(NameIdent.UID);
                if (user == null)
                    user = pNode.getOwnership().user;
                AccountIdent group = mo.get(NameIdent.GID);
                if (group == null)
                    group = pNode.getOwnership().group;
                AccountIdent effectiveUser = mo.get(NameIdent.EUID);
                if (effectiveUser == null)
                    effectiveUser = pNode.getEffectiveOwner().user;
                AccountIdent effectiveGroup = mo.get(NameIdent.EGID);
                if (effectiveGroup == null)
                    effectiveGroup = pNode.getEffectiveOwner().group;
                Ownership realOwner = new Ownership(user, group);
                Ownership effectiveOwner = new Ownership(effectiveUser, effectiveGroup);
                // no access owner is set on Linux
                newNode.setOwners(null, effectiveOwner, realOwner);
                break;
            case WINDOWS:
                // On Windows the access owner comes from the Access keys, the real owner from the
                // Action keys and the effective owner from the Impersonate keys.
                AccountIdent accessUser = mo.get(NameIdent.AccessUser);
                if (accessUser == null)
                    accessUser = pNode.getAccessOwner().user;
                AccountIdent accessGroup = mo.get(NameIdent.AccessGroup);
                if (accessGroup == null)
                    accessGroup = pNode.getAccessOwner().group;

                user = mo.get(NameIdent.ActionUser);
                if (user == null)
                    user = pNode.getOwnership().user;
                group = mo.get(NameIdent.ActionGroup);
                if (group == null)
                    group = pNode.getOwnership().group;

                effectiveUser = mo.get(NameIdent.ImpersonateUser);
                if (effectiveUser == null)
                    effectiveUser = pNode.getEffectiveOwner().user;
                effectiveGroup = mo.get(NameIdent.ImpersonateGroup);
                if (effectiveGroup == null)
                    effectiveGroup = pNode.getEffectiveOwner().group;
                Ownership accessOwner = new Ownership(accessUser, accessGroup);
                realOwner = new Ownership(user, group);
                effectiveOwner = new Ownership(effectiveUser, effectiveGroup);
                newNode.setOwners(accessOwner, effectiveOwner, realOwner);
                break;
            default:
                // For any other OS type the owners are not touched.
                Misc.FAIL("Unrecognized OS Type %s", hostState.getOSType());
        }
        // Only nodes already persisted are queued as dirty.
        if(newNode.isPersisted()) {
            hostState.addDirtyNode(newNode);
        }
        return;
    }

    
    /**
     * Handles an exec: flushes libraries, replaces the exec context, updates owners on Windows,
     * deletes non-inheritable descriptors, then loads the executable as a library when it has a
     * signature.
     */
    public void transcend(HostState hostState,AddressAlias exeName, DataSignature signature, MetaOwnership owners, MetaStrings cmdLine, HighLevelEvent cause) {
        ProcessState pState = hostState.getProcessState(this);
        ProcessNode pNode = pState.getProcNode();
        ProcessNode newNode = pNode;
        // Flushed first, so no library from the previous image survives the exec.
        newNode.flushLibraries();
        switch(hostState.getOSType()) {
            case LINUX:
                // Linux records no command line here and leaves the owners unchanged.
                newNode.setExecContext(exeName,null);
                

                break;
            case WINDOWS:
                // On Windows both cmdLine and owners are dereferenced, so neither may be null.
                List<String> CmdTokens = cmdLine.get(NameIdent.Commandline);
                newNode.setExecContext(exeName,CmdTokens);

                Ownership AccessOwners = pNode.getAccessOwner();
                AccountIdent user = owners.get(NameIdent.AccessUser);
                // Unlike ctrlMetaAccessIdent, a null current owner yields a null user or group
                // here instead of being dereferenced.
                if (user == null) 
                    user = AccessOwners == null ? null : AccessOwners.user;
                AccountIdent group = owners.get(NameIdent.AccessGroup);
                if (group == null)
                    group = AccessOwners == null ? null : AccessOwners.group;

                Ownership ActionOwners = pNode.getOwnership();
                AccountIdent realUser = owners.get(NameIdent.ActionUser);
                if (realUser == null) 
                    realUser = ActionOwners == null ? null : ActionOwners.user;
                AccountIdent realGroup = owners.get(NameIdent.ActionGroup);
                if (realGroup == null)
                    realGroup = ActionOwners == null ? null : ActionOwners.group;
                
                Ownership EffectiveOwners = pNode.getEffectiveOwner();
                AccountIdent euser = owners.get(NameIdent.ImpersonateUser);
                if (euser == null) 
                    euser = EffectiveOwners == null ? null : EffectiveOwners.user;
                AccountIdent egroup = owners.get(NameIdent.ImpersonateGroup);
                if (egroup == null)
                    egroup = EffectiveOwners == null ? null : EffectiveOwners.group;
                
                Ownership accessOwner = new Ownership(user, group);
                Ownership realOwner = new Ownership(realUser, realGroup);
                Ownership effectiveOwner = new Ownership(euser, egroup);
                newNode.setOwners(accessOwner, effectiveOwner, realOwner);
                break;
            default:
                Misc.FAIL("Unrecognized OS Type %s", hostState.getOSType());
        }
        // delete all descriptors that are not inheritable
        pState.deleteNonInheritableDescs(cause);

        // Without a signature no library entry is added for the executable.
        if (signature != null) {
            newNode.loadLibrary(exeName, signature);
        }
        if(newNode.isPersisted()) {
            hostState.addDirtyNode(newNode);
        }
    }

    /**
     * Load or unload a library for this process.
     *
     * @param hostState
     * @param exeName
     * @param signature
     * @param unload   True to unload the library, false to load it
     * @return The process node
     */
    public ProcessNode transcend(HostState hostState,AddressAlias exeName, DataSignature signature, boolean unload) {
    
        ProcessState pState = hostState.getProcessState(this);
        ProcessNode pNode = pState.getProcNode();
        // A different signature for an already loaded name only logs a warning; the new one is
        // still loaded.
        DataSignature loadedExeSig = pNode.getLibrarySignature(exeName);
        if(loadedExeSig != null && signature != null && !signature.equals(loadedExeSig))
        {
            Log.Warn("%s: Signature change of loaded library %s",this,exeName);
        }
        ProcessNode newNode = pNode;
        // libraries without a signature are not loaded or unloaded
        if(signature!=null){
            if (unload) {
                // A negative result means the library was not found, which is only logged.
                if (newNode.unloadLibrary(exeName) < 0){
                    Log.Fine("%s: unable to locate loaded library %s",this,exeName);
                }
            }
            else {
                newNode.loadLibrary(exeName, signature);
            }
            if(newNode.isPersisted()) {
                hostState.addDirtyNode(newNode);
            }
            return newNode;
        }
        else if (unload) {
            Log.Warn("%s: Unable to remove library '%s' without a signature", this, exeName);
        }
        else {
            Log.Warn("%s: Unable to add library '%s' without a signature", this, exeName);
        }
        // Every path returns the same node object, never null.
        return newNode;
    }

    public void serialize(PropertyMap map){
        super.serialize(map);
        
        // The PID is widened to long when stored.
        map.setProperty(Property.PROC_ID, pid.longValue());
        map.setProperty(Property.PROC_STARTTIME, startTs);
     }

/**
 * Obtain a string representing the process identifier
 *
 * This only contains the host system name, the OS process ID, and the start time
 * for the process. It may be useful for debugging, such as for log messages and other
 * output.
 *
 * @return The string representation
 */

    public String toString () {
	// context holds the host identifier.
	return String.format("[%s] Process #%d(%d)",context.toString(),pid,startTs);
    }
}
