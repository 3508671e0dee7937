/*
 * Regular descriptor for a board, owned by a process context.
 */
package com.lorriren.asi.def.identity;

public class BoardDescriptor extends RegularDescriptor {

    public BoardDescriptor(ProcessIdent context, long desc) {
        super(context, desc);
    }
}
