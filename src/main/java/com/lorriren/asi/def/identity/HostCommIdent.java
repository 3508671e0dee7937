package com.lorriren.asi.def.identity;

/**
 * Communication identifier within a host context.
 * 
 */
public class HostCommIdent extends CommIdent {

    public HostCommIdent(Identifier context) {
        // Adds nothing to CommIdent; the type alone marks host communication.
        super(context);
    }
}
