/*
 * Linux account identity keyed by a numeric id, where -1 marks an unknown account and is also the
 * field's default. The String constructor rebuilds an instance from Gson JSON, matching the
 * getConstructor(String) lookup used when account strings are read back.
 */
package com.lorriren.asi.def.identity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class AccountIdentLinux extends AccountIdent {

    /**
     * Shared identity with id -2 in the global host scope.
     */
    public static AccountIdent everyoneIdent = new AccountIdentLinux(HostIdent.GLOBAL_SCOPE, -2);

    private int id = -1;

    public AccountIdentLinux(HostIdent host, int id) {
        super(host);
        this.id = id;
    }
    
    public AccountIdentLinux(String data) {
        super(null);
        // Gson reads untyped JSON numbers as Double, so "id" is cast to Double before narrowing to
        // int; the host context stays null here.
        HashMap<String,Object> DataMap = new Gson().fromJson(data, new TypeToken<HashMap<String,Object>>(){}.getType());
        id = ((Double)DataMap.get("id")).intValue();
    }

    public int getID() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccountIdentLinux)) {
            return false;
        }
        AccountIdentLinux trgAccount = (AccountIdentLinux)obj;
        // this handles both equal IDs, and the target being the unknown ID.
        if (id == trgAccount.getID()) {
            return true;
        }
        if (trgAccount.getID() == -1) {
            return true;
        }
        return false;
    }

    @Override
    public String getIdentifier() {
        return String.valueOf(id);
    }

    @Override
    public boolean isUnknown() {
        return id == -1;
    }
}
