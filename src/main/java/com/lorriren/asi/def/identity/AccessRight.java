/*
 * Defines an access right as a context name plus a right name, with a data-flow direction telling
 * whether using it moves data into or out of the object. Generic, Linux and Windows rights exist
 * as shared constants. The text form context:name is parsed back by prefix into those same
 * constants, so deserialized rights are the predefined instances. Equality and hashing use context
 * and name only.
 */
package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

import java.io.Serializable;
import java.util.HashMap;

public class AccessRight implements NamedObject, Identifier, Serializable {

    /**
     * Read rights are tagged OUT and write rights IN, so flow is seen from the object whose data
     * leaves on a read.
     */
    public enum DataFlow {
        // used to indicate the data flow induced by an access right: none, input, output, or unknown (unclear)
        NONE("NONE"),
        IN("IN"),
        OUT("OUT"),
        UNKNOWN("UNKNOWN");
        public final String name;


        DataFlow(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public boolean isIN(boolean conservative) {
            // consider it to be IN if conservative and unknown
            return (this.equals(IN) || (conservative && this.equals(UNKNOWN)));
        }

        public boolean isOUT(boolean conservative) {
            // consider it to be OUT if conservative and unknown
            return (this.equals(OUT) || (conservative && this.equals(UNKNOWN)));
        }

    }

    /**
     * These values match the access-mode part of Linux open flags.
     */
    public static int LINUX_O_RDONLY = 0;
    public static int LINUX_O_WRONLY = 1;
    public static int LINUX_O_RDWR = 2;

    // Generic access rights
    public static AccessRight GENERIC_READ =
            new AccessRight(NameIdent.GENERIC, "Read", DataFlow.OUT);
    public static AccessRight GENERIC_WRITE =
            new AccessRight(NameIdent.GENERIC, "Write", DataFlow.IN);
    public static AccessRight GENERIC_EXEC =
            new AccessRight(NameIdent.GENERIC, "Execute", DataFlow.NONE);
    public static HashMap<String, AccessRight> MAP_GENERIC;
    static {
        MAP_GENERIC = new HashMap<>();
        // The constants above are already set because static initializers run in text order; each
        // lookup key is the bare name, such as "Read".
        MAP_GENERIC.put(GENERIC_EXEC.getName(), GENERIC_EXEC);
        MAP_GENERIC.put(GENERIC_READ.getName(), GENERIC_READ);
        MAP_GENERIC.put(GENERIC_WRITE.getName(), GENERIC_WRITE);
    }

    // Linux (standard) access rights

    // generate from permission bits
    public static AccessRight LINUX_READ = new AccessRight(NameIdent.LINUX, "READ", DataFlow.OUT);
    public static AccessRight LINUX_WRITE = new AccessRight(NameIdent.LINUX, "WRITE", DataFlow.IN);
    public static AccessRight LINUX_EXEC = new AccessRight(NameIdent.LINUX, "EXEC", DataFlow.NONE);

    // Windows (standard) access rights
    public static AccessRight WINDOWS_READDATA =
            new AccessRight(NameIdent.WINDOWS, "Read-Data", DataFlow.OUT);
    public static AccessRight WINDOWS_WRITEDATA =
            new AccessRight(NameIdent.WINDOWS, "Write-Data", DataFlow.IN);
    public static AccessRight WINDOWS_READPROPERTY =
            new AccessRight(NameIdent.WINDOWS, "Read-Property", DataFlow.OUT);
    public static AccessRight WINDOWS_WRITEPROPERTY =
            new AccessRight(NameIdent.WINDOWS, "Write-Property", DataFlow.IN);
    public static AccessRight WINDOWS_CHANGEOWNER =
            new AccessRight(NameIdent.WINDOWS, "Change-Owner", DataFlow.NONE);
    public static AccessRight WINDOWS_EXECUTE =
            new AccessRight(NameIdent.WINDOWS, "Execute", DataFlow.NONE);
    /**
     * Its UNKNOWN flow counts as both input and output when DataFlow checks are conservative, and
     * as neither otherwise.
     */
    public static AccessRight WINDOWS_UNKNOWN =
            new AccessRight(
                    NameIdent.WINDOWS, "(Unknown-Access)", DataFlow.UNKNOWN); // special access rights
    public static HashMap<String, AccessRight> MAP_WINDOWS;
    static {
        MAP_WINDOWS = new HashMap<>();
        MAP_WINDOWS.put(WINDOWS_READDATA.getName(), WINDOWS_READDATA);
        MAP_WINDOWS.put(WINDOWS_WRITEDATA.getName(), WINDOWS_WRITEDATA);
        MAP_WINDOWS.put(WINDOWS_READPROPERTY.getName(), WINDOWS_READPROPERTY);
        MAP_WINDOWS.put(WINDOWS_WRITEPROPERTY.getName(), WINDOWS_WRITEPROPERTY);
        MAP_WINDOWS.put(WINDOWS_CHANGEOWNER.getName(), WINDOWS_CHANGEOWNER);
        MAP_WINDOWS.put(WINDOWS_EXECUTE.getName(), WINDOWS_EXECUTE);
        MAP_WINDOWS.put(WINDOWS_UNKNOWN.getName(), WINDOWS_UNKNOWN);
    }


    private final NameIdent context;

    public NameIdent getContext() {
        return context;
    }


    private final String name;

    @Override
    public String getName() {
        return name;
    }

    public final DataFlow flow;

    public AccessRight(NameIdent context, String name, DataFlow flow) {
        this.context = context;
        this.name = name;
        this.flow = flow;
    }

    @Override
    public int hashCode() {
        // Flow is ignored, so two rights with the same context and name are equal and hash alike
        // even if their flows differ.
        return context.hashCode() ^ name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccessRight)) {
            return false;
        }

        AccessRight right = (AccessRight) obj;
        return context.equals(right.context) && name.equals(right.name);
    }

    @Override
    public String serializeToRet() {
        // Joins the context name and right name with a colon, the prefix that deserialize matches
        // on.
        return context.getName() + ':' + name;
    }

    public static AccessRight deserialize(String strRight) {
        // Each known context is tried by its prefix including the colon, then the remainder is
        // looked up; a known prefix with an unknown name returns null instead of failing. For
        // example the generic context name followed by ":Write" gives GENERIC_WRITE.
        if (strRight.startsWith(NameIdent.GENERIC.getName() + ':')) {
            return deserializeGeneric(strRight
                    .substring(NameIdent.GENERIC.getName().length() + 1));
        }
        else if (strRight.startsWith(NameIdent.WINDOWS.getName() + ':')) {
            return deserializeWindows(strRight.substring(NameIdent.WINDOWS
                    .getName().length() + 1));
        }
        else if (strRight.startsWith(NameIdent.LINUX.getName() + ':')) {
            return deserializeLinux(strRight.substring(NameIdent.LINUX
                    .getName().length() + 1));
        }
        else {
            Misc.FAIL("Unrecognized access right '%s'", strRight);
            return null;
        }
    }

    public static AccessRight deserializeGeneric(String strRight) {
        return MAP_GENERIC.get(strRight);
    }

    public static AccessRight deserializeWindows(String strRight) {
        return MAP_WINDOWS.get(strRight);
    }

    public static AccessRight deserializeLinux(String strRight) {
        // Names are matched exactly and case-sensitively; Linux rights have no lookup map.
        switch (strRight) {
            case "READ":
                return AccessRight.LINUX_READ;
            case "WRITE":
                return AccessRight.LINUX_WRITE;
            case "EXEC":
                return AccessRight.LINUX_EXEC;
        }
        return null;
    }


    @Override
    public void serialize(PropertyMap map) {
        // Stores the context:name text under Property.ACCESS_RIGHT.
        map.setProperty(Property.ACCESS_RIGHT, serializeToRet());
    }

    public String toString() {
        return this.serializeToRet();
    }
}
