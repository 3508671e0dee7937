/*
 * Resource identity for communication; genTuple returns null, so callers must handle null.
 */
package com.lorriren.asi.def.identity;

public class CommIdent extends ResourceIdent {

    public CommIdent(Identifier context) {
        super(context);
    }

    public String[] genTuple() {
        return null;
    }
}
