/*
 * Descriptor type for threads; RegularDescriptor keeps the number and process context.
 */
package com.lorriren.asi.def.identity;

public class ThreadDescriptor extends RegularDescriptor{

    public ThreadDescriptor(ProcessIdent context, long desc) {
        super(context,desc);
    }
     
}
