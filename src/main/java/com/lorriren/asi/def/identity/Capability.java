/*
 * Named capability with a shared, mutable static map; getName throws UnsupportedOperationException
 * on every call.
 */
package com.lorriren.asi.def.identity;

import java.util.HashMap;

public class Capability implements NamedObject {

    public static HashMap<String, Capability> MAP_WINDOWS = new HashMap<String, Capability>();

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
