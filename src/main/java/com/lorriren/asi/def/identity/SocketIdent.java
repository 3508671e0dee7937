/*
 * Socket identity whose equality and hashing go through the inherited _equals and _hashCode
 * helpers.
 */
package com.lorriren.asi.def.identity;

public class SocketIdent extends CommIdent {

    private int inode = 0;

public    SocketIdent (Identifier context) {
        super(context);
    }

    public boolean equals (Object obj) {
	return super._equals (obj);
    }

    public int hashCode () {
	return super._hashCode();
    }
}
