/*
 * Resource object identity; it only forwards its context to ObjectIdent.
 */
package com.lorriren.asi.def.identity;

public class ResourceIdent extends ObjectIdent{

    public ResourceIdent(Identifier context) {
        super(context);
    }
    
}
