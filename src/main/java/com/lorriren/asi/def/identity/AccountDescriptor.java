package com.lorriren.asi.def.identity;

/**
 * Adds nothing to RegularDescriptor; context and desc are passed through unchanged.
 */
public class AccountDescriptor extends RegularDescriptor {
    //XXX: constructors should be designed more properly
    public AccountDescriptor(ProcessIdent context, long desc) {
        super(context, desc);
    }
}
