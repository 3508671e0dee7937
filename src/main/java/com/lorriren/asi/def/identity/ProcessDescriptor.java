/*
 * Descriptor whose context is a process, holding a numeric descriptor value.
 */
package com.lorriren.asi.def.identity;

public class ProcessDescriptor extends RegularDescriptor {

    public ProcessDescriptor(ProcessIdent context, long desc) {
        super(context, desc);
    }

}
