package com.lorriren.asi.def.identity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * Identifier of an account within a host context; subclasses supply the identifier text and
 * whether the account is unknown.
 */
public abstract class AccountIdent extends ObjectIdent {

    protected static final String UnknownAccountSig = "(Unknown Account)";

    /**
     * This method will create a reference to an account that should be treated as
     * unknown. This can refer to an account that is unknown to the system, or simply
     * cases where the Account cannot be associated with a specific system account for
     * some reason. I.E. a service has a pool of user accounts and assigns events to
     * a user from the pool, then the account ident being referenced will either be
     * that of the service, or an unknown ident.
     * <p>
     *
     * @param host The host the unknown account belongs to
     * @return A new AccountIdent Object representing the unknown account.
     */
    public static AccountIdent UNKNOWN(HostIdent host) {
        // The anonymous subclass has no String constructor, so CreateFromString rebuilds unknown
        // accounts through this method rather than by reflection.
        return new AccountIdent(host) {

            public String getIdentifier() {
                return UnknownAccountSig;
            }

            @Override
            public boolean isUnknown() {
                return true;
            }

            // Only the same instance, so an unknown account compares unequal to every other
            // object, including another unknown account on the same host.
            @Override
            public boolean equals(Object obj) {
                // NOTE: Unknown AccountIdent instances should NEVER be obtained
                //   on different hosts. UNKNOWN() takes a HostIdent specifically
                //   to prevent creating improper, host dependant, identifiers,
                //   but this cannot be gauranteed.
                return obj == this;
            }

            // Writes nothing, so no ACCOUNT_IDENT property is set for an unknown account.
            @Override
            public void serialize(PropertyMap map) {
                // Same as above, should never be called
            }
        };
    }
    
    public AccountIdent(HostIdent host) {
        super(host);
    }

    public abstract String getIdentifier();

    @Override
    public String toString() {
        return getIdentifier();
    }

    public String getHostID() {
        // Requires the context to be a HostIdent; the subclass String constructors pass a null
        // context.
        HostIdent host = (HostIdent)context;
        return host.hostId.toString();
    }

    public abstract boolean isUnknown();

    @Override
    public int hashCode() {
        // Combines the inherited hash with the identifier's hash, so getIdentifier must not return
        // null.
        return super.hashCode() ^ getIdentifier().hashCode();
    }

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        map.setProperty(Property.ACCOUNT_IDENT, serializeToRet());
    }

    @Override
    public String serializeToRet() {
        return getIdentifier();
    }

    /**
     * Create a string representing this AccountObj in terms of system objects
     * rather than any domain objects.
     * <p>
     *
     * @param account Object to be serialized to a string
     * @return A string representing this AccountObj
     */
    public static String ConvertToString(AccountIdent account) {
        if (account.isUnknown()) {
            // The result has the form "(Unknown Account):<host id>" and CreateFromString reads it
            // back.
            return UnknownAccountSig + ':' + account.getHostID();
        } else {
            return account.getClass().getName() + ':' + new Gson().toJson(account);
        }
    }

    /**
     * Creates a new AccountIdent instance from the given string data.
     * <p>
     *
     * @param data String data representation of an AccountIdent instance
     * @return AccountIdent instance represented by given data
     */
    public static AccountIdent CreateFromString(String data)
            throws
            JsonSyntaxException,
            ClassNotFoundException,
            InstantiationException,
            IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException,
            NoSuchMethodException,
            SecurityException {

        // The limit of 2 splits at the first colon only, so colons inside the JSON stay in the
        // second token.
        String[] Tokens = data.split(":", 2);
        if (Tokens.length != 2) {
            Misc.FAIL(IllegalArgumentException.class, "Unexpected account data: '%s'", data);
        }
        // The host is rebuilt with an empty first argument; a malformed UUID makes UUID.fromString
        // throw IllegalArgumentException.
        if (Tokens[0].equals(UnknownAccountSig)) {
            return UNKNOWN(new HostIdent("", UUID.fromString(Tokens[1])));
        }
        // Passing false loads the class without initializing it before the type check.
        Class<?> AccountClass = Class.forName(Tokens[0], false, AccountIdent.class.getClassLoader());
        if (!AccountIdent.class.isAssignableFrom(AccountClass)) {
            Misc.FAIL(IllegalArgumentException.class, "Unexpected account class: '%s'", Tokens[0]);
        }
        // The class must have a public constructor taking the JSON string, as AccountIdentLinux
        // and AccountIdentWindows do.
        return AccountClass.asSubclass(AccountIdent.class).getConstructor(String.class).newInstance(Tokens[1]);
    }
}
