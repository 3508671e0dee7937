/*
 * Storage resource identity; it adds nothing beyond forwarding its context.
 */
package com.lorriren.asi.def.identity;

public class StorageIdent extends ResourceIdent{

    public StorageIdent(Identifier context) {
        super(context);
    }

}
