/*
 * Alias identity that passes its context straight to AliasIdent.
 */
package com.lorriren.asi.def.identity;

public class AddressAlias extends AliasIdent {

    public AddressAlias(Identifier ctx) {
        super(ctx);
    }
}
