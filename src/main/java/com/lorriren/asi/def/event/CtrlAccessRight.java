/*
 * Low-level event that applies an access-right operation to a descriptor. Both of its effects, the
 * state change and the graph edge, use the rights after SpecializeARs has turned generic rights
 * into those of the host's operating system, read from the host state. Rights already tied to an
 * OS pass through unchanged, while generic ones without a mapping or hosts of an unsupported OS
 * type are reported through Misc.FAIL.
 */
package com.lorriren.asi.def.event;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.AROperation;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NameIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;

public class CtrlAccessRight extends ControlOperation implements  LowLevelEvent {
	protected ObjectIdent referredObj;
	protected AccessRightSet arSet;
	protected AROperation op;
	/**
	 * The target is typed DescriptorAlias here, so only descriptors can be the subject of this
	 * event.
	 */
	public CtrlAccessRight (HighLevelEvent hEvt, DescriptorAlias target, ObjectIdent referredObj, AccessRightSet arSet, AROperation op) {
            super(hEvt, target);
            this.referredObj = referredObj;
            this.arSet = arSet;
            this.op = op;
	}

        /**
         * Builds a new set from the input rights; for example on a WINDOWS host {GENERIC_READ,
         * LINUX_WRITE} becomes {WINDOWS_READDATA, WINDOWS_READPROPERTY, LINUX_WRITE}, while on
         * LINUX GENERIC_READ gives only LINUX_READ.
         */
        public AccessRightSet SpecializeARs(HostState hostState, AccessRightSet ARs) {
            AccessRightSet sARs = new AccessRightSet();
            HostOSType os = hostState.getOSType();
        
            // Map generic access rights to the rights of the host's OS
            for (AccessRight AR:ARs.getARs()) {
                // Each generic right maps to one Linux right but may map to several Windows
                // rights.
                if (AR.equals(AccessRight.GENERIC_EXEC)) {
                    switch (os) {
                        case LINUX:                            
                            sARs.add(AccessRight.LINUX_EXEC);
                            break;
                        case WINDOWS:                            
                            sARs.add(AccessRight.WINDOWS_EXECUTE);
                            break;
                        // Only LINUX and WINDOWS hosts have a mapping; any other OS type fails.
                        default:
                            Misc.FAIL ("Unsupported OS Type '%s'", os);
                    }
                } else if (AR.equals(AccessRight.GENERIC_READ)) {
                    switch (os) {
                        case LINUX:                            
                            sARs.add(AccessRight.LINUX_READ);
                            break;
                        case WINDOWS:                            
                            sARs.add(AccessRight.WINDOWS_READDATA);
                            sARs.add(AccessRight.WINDOWS_READPROPERTY);
                            break;
                        default:
                            Misc.FAIL ("Unsupported OS Type '%s'", os);
                    }
                } else if (AR.equals(AccessRight.GENERIC_WRITE)) {
                    switch (os) {
                        case LINUX:                            
                            sARs.add(AccessRight.LINUX_WRITE);
                            break;
                        case WINDOWS:                            
                            sARs.add(AccessRight.WINDOWS_WRITEDATA);
                            sARs.add(AccessRight.WINDOWS_WRITEPROPERTY);
                            break;
                        default:
                            Misc.FAIL ("Unsupported OS Type '%s'", os);
                    }                    
                } else if (AR.getContext().equals(NameIdent.GENERIC)) {
                    Misc.FAIL ("Unsupported generic access right '%s'", AR.toString());
                } else {
                    // Rights outside the generic context are copied as they are.
                    sARs.add(AR);
                }
            }
            return sARs;
        }
        
        @Override
	public void updateState(HostState hostState, EntityIdent evtSrc) {
            // The event source is passed so the target can tell who changed the rights.
            target.ctrlAccessRight(hostState, evtSrc, SpecializeARs(hostState, arSet), op);
	}
        
        @Override
        public void generateGraph(HostState hostState, _BaseEdge edge) {
            // Specialization runs again here, so the edge gets the same OS-specific set that the
            // state update uses.
            edge.ctrlAccessRight(SpecializeARs(hostState, arSet));
        }
}
