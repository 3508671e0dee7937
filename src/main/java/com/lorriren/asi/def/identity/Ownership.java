/*
 * Pairs a user account and a group account as the owner of an object. Equality and hashing cover
 * both accounts, and serialize writes each account's id property. toString and fromString
 * round-trip through a JSON map keyed by the USER and GROUP property keys, leaving out unknown or
 * null accounts.
 */
package com.lorriren.asi.def.identity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.StringConvertible;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Objects;

public class Ownership implements Identifier, Serializable, StringConvertible {

    /**
     * Both halves are the host's unknown account, so isUnknown is true for the result.
     */
    public static Ownership UNKNOWN(HostIdent host) {
        return new Ownership(AccountIdent.UNKNOWN(host), AccountIdent.UNKNOWN(host));
    }

    public AccountIdent user;
    public AccountIdent group;

    public Ownership(AccountIdent user, AccountIdent group) {
        this.user = user;
        this.group = group;
    }

    /**
     * Copies the references, so the new instance shares the same AccountIdent objects.
     */
    public Ownership(Ownership owner) {
        this.user = owner.user;
        this.group = owner.group;
    }
    
    /**
     * Fields are filled only from the JSON in data; a key absent there leaves that account null.
     */
    public Ownership(String data) {
        fromString(data);
    }
  	
    /**
     * Leaves user and group null until they are assigned or filled by fromString.
     */
    public Ownership(){}

    @Override
    public boolean equals(Object target) {
        // check for class
        if (target instanceof Ownership) {
            Ownership ownership2 = (Ownership) target;
            boolean isUserSame = this.user.equals(ownership2.user);
            boolean isGroupSame = this.group.equals(ownership2.group);
            return (isUserSame && isGroupSame);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, group);
    }

    /**
     * True only when both accounts are unknown; isUserUnknown and isGroupUnknown check each side
     * alone.
     */
    public boolean isUnknown() {
        return this.user.isUnknown() && this.group.isUnknown();
    }

    public boolean isUserUnknown() {
        return this.user.isUnknown();
    }

    public boolean isGroupUnknown() {
        return this.group.isUnknown();
    }
    
    @Override
	public void serialize(PropertyMap map) {
    	map.setProperty(Property.OWNER_ID, user.serializeToRet());
    	map.setProperty(Property.GROUP_ID, group.serializeToRet());
	}

	@Override
	public Object serializeToRet() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String toString() {
        // Example: a known user with an unknown group gives a one-entry JSON object with just the
        // user key. If both accounts are unknown or null, the map stays empty and null is returned
        // rather than an empty JSON object.
        HashMap<String,String> mapStrAccounts = new HashMap<String,String>();
        if(this.user != null && !this.user.isUnknown())
        	mapStrAccounts.put(Property.USER.key() ,AccountIdent.ConvertToString(this.user));
        if(this.group != null && !this.group.isUnknown())
        	mapStrAccounts.put(Property.GROUP.key(), AccountIdent.ConvertToString(this.group));
    	return  mapStrAccounts.isEmpty()? null:new Gson().toJson(mapStrAccounts);
	}

	@Override
	public void fromString(String data) {
		try {
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            HashMap<String, String> mapStrAccounts = new Gson().fromJson(data, type);
            String strAccount;
            strAccount = mapStrAccounts.get(Property.USER.key());
			this.user = strAccount!=null? 
					AccountIdent.CreateFromString(strAccount):null;
			strAccount = mapStrAccounts.get(Property.GROUP.key());
			this.group = strAccount!=null? 
					AccountIdent.CreateFromString(strAccount):null;
        } catch (Throwable e) {
			// Any parse or conversion failure is passed to Misc.CascadeThrow instead of being
			// handled here.
			Misc.CascadeThrow(e);
		}
	}
}
