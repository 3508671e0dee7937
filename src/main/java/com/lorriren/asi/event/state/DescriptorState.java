/*
 * Holds what one descriptor refers to, its access-right set and whether it is inheritable.
 */
package com.lorriren.asi.event.state;

import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.ObjectIdent;

import java.io.Serializable;

public class DescriptorState implements Serializable {
	
	private ObjectIdent referredObj;
	private AccessRightSet arSet;
	private boolean inheritable;

    public ObjectIdent getReferencedObject() {return referredObj;}

    public boolean isInheritable() { return inheritable; }
    
    /**
     * Boolean.valueOf makes this true only for "true" in any letter case; null or any other text
     * gives false.
     */
    public void setInheritable(String val) { inheritable = Boolean.valueOf(val); }

    public AccessRightSet getAccessRightSet() {return arSet;}

    public DescriptorState(ObjectIdent referredObj) {
        this.referredObj = referredObj;
        this.arSet = new AccessRightSet();
        this.inheritable = false;
    }
	public DescriptorState(ObjectIdent referredObj, AccessRightSet arSet, boolean inheritable) {
		this.referredObj = referredObj;
		this.arSet = arSet;
		this.inheritable = inheritable;
	}

	/**
	 * The copy shares the same ObjectIdent and AccessRightSet instances, so changes inside that
	 * set show through both. setAccessRight on one replaces only its own reference.
	 */
	@Override
	public DescriptorState clone() {
		DescriptorState newDescState = new DescriptorState(referredObj, arSet, inheritable);
		
		return newDescState;
	}
	
	public void setAccessRight(AccessRightSet arSet) {
		this.arSet = arSet;
	}

}
