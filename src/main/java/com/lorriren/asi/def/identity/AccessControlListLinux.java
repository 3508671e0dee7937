/*
 * Extends the entry list with a Linux permission bit value. The bits are added to property-map
 * output and printing, and written after the entries in the string form "[<entries JSON>,<bits>]".
 * Equality compares only the bits, and applyDelta accepts only an assign from another Linux ACL.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

public class AccessControlListLinux extends AccessControlList {
    private int permissionBits;

    public int getPermissionBits() {
        return permissionBits;
    }

    public AccessControlListLinux(int bits) {
        super();
        permissionBits = bits;
    }

    public AccessControlListLinux() {
    }

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        // The bits are stored even when an empty entry list wrote no ACL property.
        map.setProperty(Property.LINUX_PERMISSION_BITS, permissionBits);
    }

    public AccessControlList applyDelta(AccessControlList acl, ACLOperation op) {
        if (acl instanceof AccessControlListLinux) {
            AccessControlListLinux aclLinux = (AccessControlListLinux) acl;
            switch (op) {
                case ACL_ASSIGN:
                    // Copies the bits into this object, then returns the argument itself through
                    // the base assign.
                    permissionBits = aclLinux.permissionBits;
                    return super.applyDelta(acl, op);
                default:
                    throw new UnsupportedOperationException("this should not happen.");
            }
        }
        else {
            throw new UnsupportedOperationException("this should not happen.");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccessControlListLinux)) {
            return false;
        }

        AccessControlListLinux acl2 = (AccessControlListLinux) obj;
        return this.permissionBits == acl2.permissionBits;
    }

    @Override
    public String toString() {
        // Produces the bracketed form that fromString splits at its last comma.
        return String.format("[%s,%d]", super.toString(), permissionBits);
    }

    @Override
    public void fromString(String s) {
        // the permission bits follow the last ',' before the closing bracket
        int i = s.length() - 2;
        while (s.charAt(i) != ',') {
            --i;
        }
        // The entries are read from the list before it. s must end in ']' and contain a ','. For
        // "[[],420]" the scan stops at index 3 and gives 420.
        permissionBits = Integer.parseInt(s.substring(i + 1, s.length() - 1));
        super.fromString(s.substring(1, i));
    }

    public void printACL()    //hacky: should not be here
    {
        System.out.println("Permision bit = " + permissionBits);
        super.printACL();
    }
}
