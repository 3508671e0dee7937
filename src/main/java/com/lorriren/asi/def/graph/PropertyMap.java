/*
 * A String-keyed HashMap that takes Property constants and maps each to its key() string. Null
 * values, and empty strings, are dropped when set instead of being stored.
 */
package com.lorriren.asi.def.graph;

import java.util.HashMap;
import java.util.Map;

//This class provides a little abstraction over the stringly-typed map we use
public class PropertyMap extends HashMap<String, Object> {

    public PropertyMap() {
        super();
    }
    
    public PropertyMap(Map<String,Object> Props) {
        super(Props);
    }
    
    public Object getProperty(Property key) {
        
        String strKey = key.key();
        
        if ( containsKey(strKey) ) {
            return get(strKey);
        }        
        else {
            return null;
        }
    }
    
    public void setProperty(Property key, String val) {
        
        //Skip empty strings
        if ( val == null || val.length() == 0  ) {
            return;
        }
        
        put(key.key(), val);

    }
    
    /**
     * Overloads are chosen at compile time, so an empty String passed as an Object reaches this
     * method and is stored, since only null is skipped here.
     */
    public void setProperty(Property key, Object val) {
        
        //Skip null objects
        if ( val == null  ) {
            return;
        }
        
        put(key.key(), val);

    }

    
}
