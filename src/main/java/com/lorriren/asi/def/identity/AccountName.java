/*
 * Account name stored as a path-name address under a host.
 */
package com.lorriren.asi.def.identity;

public class AccountName extends PathNameAddress {

    public AccountName(HostIdent host, String name) {
        super(host, name);
    }
}
