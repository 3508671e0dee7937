/*
 * Windows account identity keyed by a SID string; it never reports itself unknown. The String
 * constructor rebuilds it from a JSON object's "sid" key, leaving the host context null.
 */
package com.lorriren.asi.def.identity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class AccountIdentWindows extends AccountIdent {

    private String sid;
    
    public AccountIdentWindows(HostIdent host, String sid) {
        super(host);
        this.sid = sid;
    }
    
    public AccountIdentWindows(String data) {
        super(null);
        HashMap<String,Object> DataMap = new Gson().fromJson(data, new TypeToken<HashMap<String,Object>>(){}.getType());
        sid = (String)DataMap.get("sid");
    }

    public String getIdentifier() {
        return sid;
    }

    public boolean isUnknown() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AccountIdentWindows)) {
            return false;
        }
        AccountIdentWindows right = (AccountIdentWindows)obj;
        // Equal only when the superclass check passes and both SID strings match exactly, case
        // included.
        return super.equals(right) && sid.equals(right.sid);
    }
}
