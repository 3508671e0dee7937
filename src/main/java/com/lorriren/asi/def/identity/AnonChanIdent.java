/*
 * Host channel identity numbered by port. Equality and hashing come from HostChanIdent's _equals
 * and _hashCode, and serialization adds the port number under PORT_NAME after the superclass
 * properties.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

public class AnonChanIdent extends HostChanIdent {

    /**
     * Boxed from the constructor's primitive argument, so it is never null here.
     */
    protected Long portId;

    public AnonChanIdent(Identifier host, long portId) {
        super(host);
        this.portId = portId;
    }

    @Override
    public boolean equals(Object obj) {
        return super._equals(obj);
    }

    @Override
    public int hashCode() {
        return super._hashCode();
    }

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        map.setProperty(Property.PORT_NAME, portId);
    }

    @Override
    public Object serializeToRet() {
        return portId;
    }
}
