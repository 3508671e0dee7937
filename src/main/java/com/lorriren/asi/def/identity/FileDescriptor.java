/*
 * Regular descriptor for a file, held by a process context.
 */
package com.lorriren.asi.def.identity;

public class FileDescriptor extends RegularDescriptor {

    public FileDescriptor(ProcessIdent context, long desc) {
        super(context, desc);
    }
}
