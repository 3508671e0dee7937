/*
 * Pairs an account snapshot's source string with its decoded data, read from the account part of a
 * state message.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.accountsnap;

import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.identity.HostIdent;

public class AccountSnap extends ASIState {
    
    protected String       _source  = null;
    protected AccountData  _data    = null;
    
    public AccountSnap(String source, AccountData data) {
        _source = source;
        _data = data;
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[AccountSnap] ");
        str.append("(" + _source + ") ");
        // Appending _data calls its toString when set; with the null that AccountData.ConvertFrom
        // returns, the text null is appended, e.g. [AccountSnap] (src) null.
        str.append(_data);
        return str.toString();
    }
    public static AccountSnap ConvertFrom(HostIdent host_ident, pb2message.PB2ASIState PB) {
        return AccountSnap.ConvertFrom(PB.getAccountSnap());
    }
    protected static AccountSnap ConvertFrom(pb2message.PB2ASIAccountSnap PB) {
        return new AccountSnap( PB.getSource()
                              , AccountData.ConvertFrom(PB.getData()));
    }
    
}
