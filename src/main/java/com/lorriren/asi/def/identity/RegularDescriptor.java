/*
 * Identifies a numbered descriptor inside a process and applies descriptor events to the host
 * state. removeObject takes the descriptor out of its process table and drops its reference on the
 * target object. When no references remain, it queues a delete event, except for file and channel
 * objects. ctrlDescriptorAlias copies this descriptor onto a new alias that points at the same
 * object, and ctrlMetaAccessString updates the inheritable flag.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.event.communication.socket.InetSocketDelete;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.Objects;

public class RegularDescriptor  extends DescriptorAlias{

    /**
     * The descriptor number as a boxed Long. equals and hashCode both use only this value.
     */
    protected Long desc;   

    public RegularDescriptor(ProcessIdent procIdent, long desc) {
        super(procIdent);
        this.desc = desc;
    }
    
    /**
     * The process context is cast to ProcessIdent, which holds for descriptors made by the
     * constructor, so the copy keeps the same process with the new number.
     */
    public RegularDescriptor clone(long newLDesc) {
        RegularDescriptor newDesc = new RegularDescriptor((ProcessIdent)context,newLDesc);
        return newDesc;
    }
    
    /**
     * A null argument fails the instanceof test and returns false, and ThreadDescriptor instances
     * pass it.
     */
    public boolean equals (Object obj) {
        
        if (! (obj instanceof RegularDescriptor))
        {
            return false;
        }
        
	RegularDescriptor trgDesc = (RegularDescriptor) obj;
       
	// Only the two numbers are compared, unboxed with longValue, so descriptor 3 of one instance
	// equals descriptor 3 of any other.
	return (this.desc.longValue() == trgDesc.desc.longValue());
    }
    
    /**
     * The hash depends only on desc, matching equals. For example, desc 3 gives 29 * 7 +
     * Long.hashCode(3) = 203 + 3 = 206.
     */
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.desc);
        return hash;
    }
    
    public long getDescNum() {
        return desc;
    }
    
    public String toString() {
        return "RegularDescriptor ["+desc+"]";
    }
    
    
    public void serialize(PropertyMap map) {
        map.setProperty(Property.DESCRIPTOR, this.desc);
    }
    
    /**
     * Returns the boxed number itself rather than a map entry.
     */
    public Object serializeToRet() {
        return this.desc;
    }

    @Override
    public void removeObject(HostState hostState, EntityIdent evtSrc ,HighLevelEvent cause) {
        // 1) locate the object remove the resource allocated for the descriptor table
        if (!(evtSrc instanceof ProcessIdent)) {
            System.err.println("The event source should be an instance of ProcessIdent");
            System.exit(-1);
        }
        // The cast is reached only after the instanceof check above.
        ProcessIdent srcProc = (ProcessIdent)evtSrc;
        ProcessState pState = hostState.getProcessState(srcProc);
        DescriptorState descState = pState.getDescriptorState(this);
        
        // The object is read before the descriptor state is removed, because after removal this
        // descriptor no longer leads to it.
        ObjectIdent obj = descState.getReferencedObject();
        
        // remove association
        pState.removeDescriptorState(this);
        
        // 2) decrement the number of reference of the referenced object and if the resulting count reaches zero
        //  create a new event that represents the object's deletion
        ObjectState objState = hostState.getObjectState(obj);
        // Drops the reference held by this process and descriptor pair; hasNoReference then
        // decides whether the object is deleted.
        objState.removeReference(srcProc, this);
        if (objState.hasNoReference()) {
            // no delete events are generated for file and channel objects
            if (obj instanceof FileIdent ||
                    obj instanceof INetChanIdent||obj instanceof UDChanIdent) {
                
            }
            else {
                HighLevelEvent delEvt = obj.generateDeleteEvent(evtSrc, cause);
                if (delEvt instanceof InetSocketDelete) {
                    System.err.println("generated a InetSocketDelete event");
                }
                else {
                    System.err.println("generated a " +delEvt.getClass() + " event");
                }
                // Puts the delete event at the front of the cause's after-events, so it is handled
                // after the event that closed the last descriptor.
                cause.addAfterEventFront(delEvt);
            }
        }
    }

    @Override
    public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtSrc, DescriptorAlias desc, AddressAlias refer) {
        // The process identity comes from the state found for evtSrc, so later reference counting
        // uses the registered process.
        ProcessState pState = hostState.getProcessState(evtSrc);
        ProcessIdent srcProc = pState.getProcIdent();
        DescriptorState srcDescState = pState.getDescriptorState(this);
        ObjectIdent refObj = srcDescState.getReferencedObject();
        // The duplicate gets a fresh state that points at the same object, so changing one alias's
        // state does not touch the other.
        DescriptorState dupDescState = new DescriptorState(srcDescState.getReferencedObject(), null,false);
        pState.addDescriptorState(desc, dupDescState);
        // The new alias is cast to RegularDescriptor for the log line; any other alias type throws
        // ClassCastException here.
        System.out.format("[%d] DescriptorAdd desc=%d -- DUP\n", srcProc.getPid(), ((RegularDescriptor) desc).getDescNum());

        ObjectState objState = hostState.getObjectState(refObj);
        // The object counts the new alias as a separate reference, so closing one descriptor
        // leaves the object held by the other.
        objState.addReference(srcProc, desc);
        
    }

    @Override
    public void ctrlMetaAccessString(HostState hostState, EntityIdent evtSrc, MetaStrings map) {
        ProcessState pState = hostState.getProcessState(evtSrc);
        DescriptorState descState = pState.getDescriptorState(this);
        // Keys are compared by identity, and only INHERITABLE has an effect; all other keys are
        // ignored.
        for (NamedObject key : map.getKeys()) {
            String val = map.getSingle(key);
            if (key == DescriptorPropertyOps.INHERITABLE ) {
                descState.setInheritable(val);
            }
        }
        
        
    }
}
