/*
 * Communication identity for channels, passing its context up unchanged.
 */
package com.lorriren.asi.def.identity;

public class ChannelIdent extends CommIdent {

    public ChannelIdent(Identifier context) {
        super(context);
    }
}
