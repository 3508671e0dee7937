/*
 * Pairs an account with an access right and a grant or deny mode, and converts such entries to and
 * from two text forms. The comma-separated form is read back only for Linux hosts. The
 * '#'-separated form is read back through the right and account parsers. A helper also builds the
 * three Linux entries implied by a permission triad. Equality and hashing use all three parts, so
 * lists can find and remove matching entries.
 */
package com.lorriren.asi.def.identity;

import com.google.gson.JsonSyntaxException;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.event.state.HostOSType;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

public class AccessControlEntry implements Identifier, Serializable {
    protected AccountIdent account;
    protected AccessRight right;
    protected AccessMode mode;

    public AccessControlEntry(AccountIdent account, AccessRight right, AccessMode mode) {
        this.account = account;
        this.right = right;
        this.mode = mode;
    }

    /**
     * Generate read, write and execute access control entries for the given account
     * according to UNIX owner permission bits.
     */
    public static List<AccessControlEntry> generateAccessControlEntrys(AccountIdent accountIdent,
            int ownerBits) {
        // Only the lowest three bits are tested (4 read, 2 write, 1 execute), and three entries
        // always come back in read, write, exec order, each granted or denied. For ownerBits 6
        // this gives read GRANT, write GRANT, exec DENY; passing a full mode such as 0755 tests
        // only its last triad, 5.
        List<AccessControlEntry> entries = new LinkedList<AccessControlEntry>();

        AccessControlEntry readEntry = null, writeEntry = null, execEntry = null;
        if ((ownerBits & 0b100) != 0) {
            readEntry =
                    new AccessControlEntry(accountIdent, AccessRight.LINUX_READ, AccessMode.ACCESS_GRANT);
        }
        else {
            readEntry =
                    new AccessControlEntry(accountIdent, AccessRight.LINUX_READ, AccessMode.ACCESS_DENY);
        }

        if ((ownerBits & 0b10) != 0) {
            writeEntry =
                    new AccessControlEntry(accountIdent, AccessRight.LINUX_WRITE, AccessMode.ACCESS_GRANT);
        }
        else {
            writeEntry =
                    new AccessControlEntry(accountIdent, AccessRight.LINUX_WRITE, AccessMode.ACCESS_DENY);
        }
        if ((ownerBits & 0b1) != 0) {
            execEntry =
                    new AccessControlEntry(accountIdent, AccessRight.LINUX_EXEC, AccessMode.ACCESS_GRANT);
        }
        else {
            execEntry =
                    new AccessControlEntry(accountIdent, AccessRight.LINUX_EXEC, AccessMode.ACCESS_DENY);
        }

        entries.add(readEntry);
        entries.add(writeEntry);
        entries.add(execEntry);

        return entries;
    }

    @Override
    public int hashCode() {
        // Equal modes share a key, so hashing the key stays consistent with equals, which compares
        // the modes themselves.
        return account.hashCode() ^ right.hashCode() ^ mode.key().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccessControlEntry)) {
            return false;
        }

        AccessControlEntry trgEntry = (AccessControlEntry) obj;
        return account.equals(trgEntry.account) && right.equals(trgEntry.right)
                && mode.equals(trgEntry.mode);
    }


    @Override
    public String serializeToRet() {
        String accountStr = account.serializeToRet(); // String representation of account (AccountIdent)
        String rightStr = right.serializeToRet(); // String representation of Access Right
        String modeStr = mode.serializeToRet(); // String representation of the access mode

        // Gives account,right,mode, with the right in its context:name form and the mode as ALLOW
        // or DENY.
        String entry = accountStr + "," + rightStr + "," + modeStr;
        return entry;
    }

    public static AccessControlEntry deserialize(String strEntry, HostIdent host,
            HostOSType osType) {
        AccessControlEntry entry = null; // result entry

        // Exactly three comma parts are required; more, as from a comma inside any part, or fewer
        // raise IllegalArgumentException.
        String[] parts = strEntry.split(","); // split the entry with ","
        if (parts.length != 3) // split must result in 3 parts
        {
            throw new IllegalArgumentException("Not a access control entry string");
        }

        AccessMode accMode = AccessMode.fromString(parts[2]);

        switch (osType) {
            case LINUX: {

                // The first part must parse as an integer account number for the given host, or
                // Integer.parseInt throws NumberFormatException.
                AccountIdentLinux linuxAccount =
                        new AccountIdentLinux(host, Integer.parseInt(parts[0]));

                // deserializeLinux accepts only READ, WRITE or EXEC and returns null for anything
                // else.
                AccessRight linuxRight = AccessRight.deserializeLinux(parts[1]);

                entry = new AccessControlEntry(linuxAccount, linuxRight, accMode);
            }
                break;

            default: {
                Misc.FAIL("Unsupported OS '%s'", osType);
            }
                break;
        }

        return entry;
    }

    @Override
    public void serialize(PropertyMap map) {
        throw new UnsupportedOperationException("this method should not be called");
    }

    //static methods
    public static String ConvertToString(AccessControlEntry ACE) {
        // The account goes last because CreateFromString splits with a limit of three, so any '#'
        // inside the account text stays in the third token.
        return ACE.right.serializeToRet() + '#' + ACE.mode.key() + '#'
                + AccountIdent.ConvertToString(ACE.account);
    }

    public static AccessControlEntry CreateFromString(String data) throws JsonSyntaxException,
            ClassNotFoundException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
            SecurityException {
        // For example "X:READ#ALLOW#a#b" splits into "X:READ", "ALLOW" and "a#b"; input with fewer
        // than two '#' fails the length check.
        String[] Tokens = data.split("#", 3);
        if (Tokens.length != 3) {
            Misc.FAIL(
                    IllegalArgumentException.class, "Unexpected ACE data: '%s'", data);
        }

        AccessRight right = AccessRight.deserialize(Tokens[0]);
        AccessMode mode = AccessMode.fromString(Tokens[1]);
        AccountIdent account = AccountIdent.CreateFromString(Tokens[2]);

        return new AccessControlEntry(account, right, mode);
    }
}
