package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.MetaStrings;

/**
 * These public static fields are not final, so any code can reassign them; 524288 is 0x80000.
 */
public class DescriptorPropertyOps extends MetaStrings {

    // Property definitions
    public static NameIdent INHERITABLE = new NameIdent("inheritable");

    // linux defs:

    /** specifies normal file (non-interrupt) descriptor flags */
    public static int LINUX_F_SETFD_INT = 2;

    /** specifies that a descriptor should NOT be inherited */
    public static int LINUX_FD_CLOEXEC_INT = 1;

    /** used in the 'open' system call, specifies that the descriptor should not be inherited */
    public static int LINUX_O_CLOEXEC = 524288;

    /**
     * Stores data under prop through the inherited put.
     */
    public void setProperty(NameIdent prop, String data) {
        put(prop, data);
    }
}
