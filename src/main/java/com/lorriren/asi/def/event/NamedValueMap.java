/*
 * Serializable map from named objects to values of one type; put replaces any earlier value under
 * an equal key, and get returns null when the key is absent.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.NamedObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NamedValueMap <T> implements Serializable
{

    protected Map<NamedObject, T> map = new HashMap<NamedObject, T>();

    public T get(NamedObject key)
    {
        return map.get(key);
    }

    public void put(NamedObject key, T val)
    {
        map.put(key, val);
    }
}
