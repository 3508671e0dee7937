/*
 * Holds a host's logon snapshot as three lists of account identities, one per logon kind: console,
 * network and other. ConvertFrom takes the logon part of a state message and converts each
 * repeated account entry with Account.ConvertFrom, tagging it with the given host identity. Each
 * result is appended to the matching list in message order, and toString renders the three lists
 * in a fixed order.
 */
package com.zenlerex.am.asi.reports.v28.conv.state;

import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.HostIdent;

import java.util.ArrayList;
import java.util.List;

public class LogonSnap extends ASIState {
    
    /**
     * Logon kinds; the lists below are kept apart by kind and do not store this type.
     */
    public enum Type {
        // Console login. Logged locally.
          Console
        // Network login. Logged remotely.
        , Net
        // Other
        , Other
    }
    
    /**
     * Filled only through the add methods, in the order entries arrive; duplicates are kept.
     */
    protected List<AccountIdent> _console = new ArrayList<AccountIdent>();
    protected List<AccountIdent> _net     = new ArrayList<AccountIdent>();
    protected List<AccountIdent> _other   = new ArrayList<AccountIdent>();
    
    public void     addConsoleAccount (AccountIdent acnt) { _console.add(acnt);   }
    public void     addNetAccount     (AccountIdent acnt) { _net.add(acnt);       }
    public void     addOtherAccount   (AccountIdent acnt) { _other.add(acnt);     }
    /**
     * Maps a kind to its display name; the default branch also yields Other, and a null argument
     * throws NullPointerException from the switch.
     */
    public static String STR_Type(Type _type) {
        switch (_type) {
            case Console:   return "Console";
            case Net:       return "Net";
            case Other:     return "Other";
            default:        return "Other";
        }
    }
    
    /**
     * Produces e.g. [LogonSnap] Console: {a, b}; Net: {}; Other: {}. The index resets for each
     * list so a comma goes only between entries, and empty lists still print their braces.
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[LogonSnap] ");
        int accnt_idx = 0;
        str.append("Console: {");
        for(AccountIdent acnt : _console) {
            if(0 != accnt_idx) str.append(", ");
                
            str.append(acnt.toString());
            ++accnt_idx;
        }
        str.append("}; ");
        
        accnt_idx=0;
        str.append("Net: {");
        for(AccountIdent acnt : _net) {
            if(0 != accnt_idx) str.append(", ");
                
            str.append(acnt.toString());
            ++accnt_idx;
        }
        str.append("}; ");
        
        accnt_idx=0;
        str.append("Other: {");
        for(AccountIdent acnt : _other) {
            if(0 != accnt_idx) str.append(", ");
                
            str.append(acnt.toString());
            ++accnt_idx;
        }
        str.append("}");
        return str.toString();
    }
    
    public static LogonSnap ConvertFrom(HostIdent host_ident, pb2message.PB2ASIState PB) {
        return ConvertFrom(host_ident, PB.getLogonSnap());
    }   
    protected static LogonSnap ConvertFrom(HostIdent host_ident, pb2message.PB2ASILogonSnap PB) {
        LogonSnap obj = new LogonSnap();
        
        // Console
        for (int i = 0; i< PB.getConsoleCount(); ++i) {
            obj.addConsoleAccount(Account.ConvertFrom(host_ident, PB.getConsole(i)));
        }
        
        // Net
        for (int i = 0; i< PB.getNetCount(); ++i) {
            obj.addNetAccount(Account.ConvertFrom(host_ident, PB.getNet(i)));
        }
        
        // Other
        for (int i = 0; i< PB.getOtherCount(); ++i) {
            obj.addOtherAccount(Account.ConvertFrom(host_ident, PB.getOther(i)));
        }
        
        return obj;
    }

}
