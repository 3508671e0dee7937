package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

import java.io.Serializable;
import java.util.UUID;

/**
 * Host identifier (or implicitly, Operating system identifiers).
 * 
 * A host is identified by its agent id and host id.  The global
 * scope is a special host with an empty agent id and a zero
 * host id that does not belong to any specific agent or host.
 * 
 */
public class HostIdent implements Identifier, Serializable {
    public static HostIdent GLOBAL() {
        // Each call returns a new instance; GLOBAL_SCOPE holds the shared one. Its equals also
        // requires the other side's toString to read "(Global Host)", so a plain HostIdent with
        // the same fields does not equal it.
        return new HostIdent("", new UUID(0,0)) {          
            @Override
            public String toString() {
                return "(Global Host)";
            }

            @Override
            public boolean equals(Object obj) {
                if (super.equals(obj)) {
                    return obj.toString().equals(this.toString());
                } else {
                    return false;
                }
            }
        };
    }
    
    public final static HostIdent GLOBAL_SCOPE = GLOBAL();
    
    public UUID getHostId() {
        return hostId;
    }

    public String getAgentId() {
        return agentId;
    }

    protected UUID hostId;
    private String agentId;

    public HostIdent(String agentId, UUID hostId) {
        // Both fields must be non-null; hashCode, toString, equals and serialize dereference them.
        this.agentId = agentId;
        this.hostId = hostId;
    }

    @Override
    public int hashCode() {
        return this.hostId.hashCode() ^ this.agentId.hashCode();
    }

    @Override
    public String toString() {
        return String.format("HOST: %s {%s}", this.agentId, this.hostId.toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HostIdent) || obj.getClass() != getClass()) {
            return false;
        }

        HostIdent trgHost = (HostIdent) obj;
        return this.hostId.equals(trgHost.hostId) && this.agentId.equals(trgHost.agentId);
    }
    
    @Override
    public void serialize(PropertyMap map) {
        map.setProperty(Property.HOST_ID, hostId.toString());
        map.setProperty(Property.AGENT_ID, agentId);
    }

    @Override
    public String[] serializeToRet() {
        String[] hostIdAgentId = new String[2];
        // Order is host id first, then agent id.
        hostIdAgentId[0] = hostId.toString();
        hostIdAgentId[1] = agentId;
        return hostIdAgentId;
    }
}
