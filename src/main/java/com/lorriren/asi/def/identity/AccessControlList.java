/*
 * Holds an ordered list of access control entries, duplicates allowed, and lets callers append,
 * remove or apply an assign, add or remove delta. Entries are written two ways. serializeToRet and
 * serialize give an array of comma-form entry strings for a PropertyMap. toString and fromString
 * use a JSON array of '#'-form strings. A special unknown ACL, detected through isUnknown, stands
 * for a list whose contents are not known, and CreateFromString maps its signature text back to
 * such an object.
 */
package com.lorriren.asi.def.identity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.StringConvertible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccessControlList implements Identifier, Serializable, StringConvertible {
    /**
     * Signature text used both as the unknown ACL's serialized form and as the marker
     * CreateFromString checks for.
     */
    protected static String UnknownACLSig = "(Unknown ACL)";

    /**
     * Get a special ACL, which represents an unknown access control list.
     *
     * @return An object for Unknown ACL.
     */
    public static AccessControlList UNKNOWN() {
        // Each call makes a new anonymous subclass with an empty list; entry access and changes go
        // to Misc.FAIL, so code that touches entries checks isUnknown() first, as applyDelta does
        // for add and remove.
        return new AccessControlList() {
            @Override
            public List<AccessControlEntry> getList() {
                Misc.FAIL("Unknown ACL");
                return null;
            }

            @Override
            public boolean append(AccountIdent account, AccessRight right, AccessMode mode) {
                Misc.FAIL("Unknown ACL");
                return false;
            }

            @Override
            public boolean append(AccessControlEntry entry) {
                Misc.FAIL("Unknown ACL");
                return false;
            }

            @Override
            public boolean append(List<AccessControlEntry> entries) {
                Misc.FAIL("Unknown ACL");
                return false;
            }

            @Override
            public boolean remove(AccountIdent account, AccessRight right, AccessMode mode) {
                Misc.FAIL("Unknown ACL");
                return false;
            }

            @Override
            public boolean remove(AccessControlEntry entry) {
                Misc.FAIL("Unknown ACL");
                return false;
            }

            @Override
            public boolean remove(List<AccessControlEntry> entries) {
                Misc.FAIL("Unknown ACL");
                return false;
            }

            @Override
            public AccessControlList applyDelta(AccessControlList acl, ACLOperation op) {
                Misc.FAIL("Unknown ACL");
                return null;
            }

            @Override
            public boolean isUnknown() {
                return true;
            }

            @Override
            public void serialize(PropertyMap map) {
                // Unlike the base class, which writes nothing for an empty list, this always
                // stores the signature under Property.ACL.
                map.setProperty(Property.ACL, serializeToRet());
            }

            @Override
            public String serializeToRet() {
                return UnknownACLSig;
            }

            @Override
            public String toString() {

                return null;
            }

            @Override
            public void fromString(String data) {
                // Only the signature text is accepted, and the list stays empty.
                if (!data.equals(UnknownACLSig)) {
                    Misc.FAIL("Unrecognized unknown ACL data: %s", data);
                }
            }

            @Override
            public void printACL() {
                System.out.println("(Unknown ACL)");
            }
        };
    }

    public List<AccessControlEntry> getList() {
        // Returns the live list, so changes made through it alter this ACL.
        return acList;
    }

    private List<AccessControlEntry> acList;

    public AccessControlList() {
        acList = new ArrayList<AccessControlEntry>();
    }

    public AccessControlList(String data) {
        fromString(data);
    }

    public AccessControlList(AccessControlList acl) {
        this();
        // A null source gives an empty list; entry objects are shared with the source, not copied.
        if (acl != null) {
            acList.addAll(acl.acList);
        }
    }

    public boolean isUnknown() {
        return false;
    }

    public boolean append(AccountIdent account, AccessRight right, AccessMode mode) {
        AccessControlEntry ace = new AccessControlEntry(account, right, mode);
        return acList.add(ace);
    }

    public boolean append(AccessControlEntry entry) {
        return acList.add(entry);
    }

    public boolean append(List<AccessControlEntry> entries) {
        return acList.addAll(entries);
    }

    public boolean remove(AccountIdent account, AccessRight right, AccessMode mode) {
        return false;
    }

    public boolean remove(AccessControlEntry entry) {
        // Removes only the first entry equal to the argument, matching account, right and mode.
        return acList.remove(entry);
    }

    public boolean remove(List<AccessControlEntry> entries) {
        // Removes every occurrence of each matching entry.
        return acList.removeAll(entries);
    }

    /**
     * Apply the given ACL (modification) to the current ACL
     *
     * @param acl the ACL to apply (or ACL delta)
     * @param op  the operation to apply
     * @return the result ACL after applying the ACL or ACL delta
     */
    public AccessControlList applyDelta(AccessControlList acl, ACLOperation op) {
        AccessControlList Ret = null;
        switch (op) {
            // Assign returns the given list object itself, so later changes to that argument show
            // through the result; this list is not touched.
            case ACL_ASSIGN:
                //XXX: DO we need to clone this?
                Ret = acl;
                break;
            case ACL_ADD:
                if (acl.isUnknown()) {
                    Misc.FAIL("Unknown ACL");
                }
                // Add and remove build a new list from this one, leaving this ACL unchanged. With
                // this [A,B,A] and delta [A], add gives [A,B,A,A] and remove gives [B].
                Ret = new AccessControlList(this);
                Ret.acList.addAll(acl.acList);
                break;
            case ACL_REMOVE:
                if (acl.isUnknown()) {
                    Misc.FAIL("Unknown ACL");
                }
                Ret = new AccessControlList(this);
                Ret.acList.removeAll(acl.acList);
                break;
            default:
                Misc.FAIL("Unknown ACL operation: %s", op);
        }
        return Ret;
    }

    @Override
    public boolean equals(Object obj) {
        Misc.FAIL("Not Implemented!");
        return false;
    }


    @Override
    public void serialize(PropertyMap map) {
        // An empty list writes no ACL property at all rather than an empty array.
        if (acList == null || acList.isEmpty()) {
            return;
        }

        String[] acEntries = (String[]) serializeToRet();
        map.setProperty(Property.ACL, acEntries);

        return;
    }

    @Override
    public Object serializeToRet() {
        if (acList == null || acList.isEmpty()) {
            return null;
        }

        // Each entry becomes its account,right,mode string, in list order.
        String[] acEntries = new String[acList.size()];
        int i = 0;

        for (AccessControlEntry entry : acList) {
            acEntries[i++] = entry.serializeToRet();
        }

        return acEntries;
    }

    //TODO: move to global environment initializer
    public void printACL()    //hacky: should not be here
    {
        if (acList == null || acList.isEmpty()) {
            return;
        }
        String[] acEntries = (String[]) serializeToRet();
        for (String acEntry : acEntries) {
            System.out.println(acEntry);
        }

    }

    //Convert to and from string
    public String toString() {
        ArrayList<String> listStrACEs = new ArrayList<String>();
        // The result is a JSON array of '#'-form entries; an empty list gives [].
        for (AccessControlEntry ACE : acList) {
            listStrACEs.add(AccessControlEntry.ConvertToString(ACE));
        }
        Gson gson = new Gson();
        return gson.toJson(listStrACEs);
    }

    public void fromString(String data) {
        try {
            Gson gson = new Gson();
            ArrayList<String> listStrACEs =
                    gson.fromJson(data, new TypeToken<ArrayList<String>>() {}.getType());
            // Entries are parsed into a fresh list and assigned only after all succeed, so a bad
            // entry leaves the previous list in place; any failure goes to Misc.CascadeThrow.
            ArrayList<AccessControlEntry> newACList = new ArrayList<>();
            for (String strACE : listStrACEs) {
                newACList.add(AccessControlEntry.CreateFromString(strACE));
            }
            acList = newACList;
        } catch (Throwable e) {
            Misc.CascadeThrow(e);
        }
    }

    public static AccessControlList CreateFromString(String data) {
        // Only the exact signature text yields an unknown ACL; anything else is parsed as JSON.
        if (data.equals(UnknownACLSig)) {
            return AccessControlList.UNKNOWN();
        }
        else {
            return new AccessControlList(data);
        }
    }
}
