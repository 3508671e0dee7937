/*
 * Contract for objects that report their persistence state and a numeric ID, and convert a
 * PropertyMap into a plain map.
 */
package com.lorriren.asi.def.graph;

import java.util.Map;

public interface Persistable {
    
    public abstract boolean isPersisted();
    
    public abstract long getID();
    
    public abstract Map<String,Object> serializeProperties( PropertyMap Properties );
    
}
