/*
 * Holds a set of access rights, with duplicates judged by context and name, and answers whether it
 * allows reading, writing or executing. applyDelta changes the set in place, and serialization
 * writes each right's context:name text as an array.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AccessRightSet implements Identifier, Serializable {

    /**
     * Shared set holding the Linux read and write rights.
     */
    public static final AccessRightSet LINUX_RW = new AccessRightSet();

    static {
        LINUX_RW.add(AccessRight.LINUX_READ);
        LINUX_RW.add(AccessRight.LINUX_WRITE);
    }

    private final Set<AccessRight> arSet = new HashSet<AccessRight>();

    //XXX: maybe we put the following public methods in a separate class, like a facade.

    public boolean isRead() {
        // Counts only OUT flow; UNKNOWN is not taken as reading here, so a set holding only
        // WINDOWS_UNKNOWN is neither read nor write.
        for (AccessRight AR : arSet) {
            if (AR.flow.isOUT(false)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWrite() {
        for (AccessRight AR : arSet) {
            if (AR.flow.isIN(false)) {
                return true;
            }
        }
        return false;
    }

    public boolean isExec() {
        // Execute rights have flow NONE, so they are found by membership of the three execute
        // constants instead.
        return arSet.contains(AccessRight.GENERIC_EXEC)
                || arSet.contains(AccessRight.LINUX_EXEC)
                || arSet.contains(AccessRight.WINDOWS_EXECUTE);
    }

    public void add(AccessRight ar) {
        arSet.add(ar);
    }

    public final Set<AccessRight> getARs() {
        // Returns the live set, so changes made through it alter this object.
        return arSet;
    }

    public void applyDelta(AccessRightSet delta, AROperation op) {
        switch (op) {
            case ACCESS_RIGHT_ASSIGN: {
                arSet.clear();
                arSet.addAll(delta.arSet);
                break;
            }
            case ACCESS_RIGHT_ADD: {
                arSet.addAll(delta.arSet);
                break;
            }
            case ACCESS_RIGHT_REMOVE: {
                arSet.removeAll(delta.arSet);
                break;
            }
            default: {
                System.err.println("This shouldn't be the case");
                break;
            }
        }
    }

    @Override
    public void serialize(PropertyMap map) {
        map.setProperty(Property.AR_SET, serializeToRet());
    }

    @Override
    public Object serializeToRet() {
        // Array order follows HashSet iteration and is not fixed.
        String[] ars = new String[arSet.size()];
        int i = 0;
        for (AccessRight ar : arSet) {
            ars[i++] = ar.serializeToRet();
        }
        return ars;
    }

}
