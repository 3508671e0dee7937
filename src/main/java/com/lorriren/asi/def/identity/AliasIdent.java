/*
 * Object identity for aliases, passing the context through unchanged.
 */
package com.lorriren.asi.def.identity;

public class AliasIdent extends ObjectIdent {

    public AliasIdent(Identifier ctx) {
        super(ctx);
    }
}
