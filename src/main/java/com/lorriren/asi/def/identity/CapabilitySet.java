/*
 * Set of capabilities. The Set constructor keeps the caller's set rather than a copy, and getCAPs
 * returns that live set.
 */
package com.lorriren.asi.def.identity;

import java.util.HashSet;
import java.util.Set;

public class CapabilitySet {

    private Set<Capability> capSet;

    public CapabilitySet() {
        capSet = new HashSet<Capability>();
    }

    public CapabilitySet(Set<Capability> capSet) {
        this.capSet = capSet;
    }

    public void add(Capability CAP) {
        capSet.add(CAP);
    }

    public final Set<Capability> getCAPs() {
        return capSet;
    }
}
