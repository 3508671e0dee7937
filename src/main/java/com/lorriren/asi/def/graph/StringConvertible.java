/*
 * Contract for types that write themselves to a string and rebuild their state from one in place.
 */
package com.lorriren.asi.def.graph;

public interface StringConvertible {
    
    public abstract String toString();
    
    public abstract void fromString(String data);
    
}
