/*
 * Pairs a service role with the address it is reached at, mapping the message's type number to a
 * role and converting the address with NetAddress.ConvertFrom.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;

public class NetService {
    
    public enum Type {
          Unknown
        , Gateway
        , DHCP
        , DNS
    };
    
    protected Type           _type  = Type.Unknown;
    protected NetAddress     _addr  = null;
    
    public NetService(Type type, NetAddress addr) {
        _type = type;
        _addr = addr;
    }
    void setType(Type type) {
        _type = type;
    }
    public String toString() {
        // Prints as the enum name and address, e.g. DNS@/10.0.0.2.
        return String.format("%s@%s", _type, _addr);
    }
    
    public static NetService ConvertFrom(pb2message.PB2NetService PB) {
        
        // Protobuf type numbers: 1 = Gateway, 2 = DHCP, 3 = DNS.
        switch(PB.getType().getNumber()) {
            case 1: return new NetService(Type.Gateway, NetAddress.ConvertFrom(PB.getAddr()));
            case 2: return new NetService(Type.DHCP, NetAddress.ConvertFrom(PB.getAddr()));
            case 3: return new NetService(Type.DNS, NetAddress.ConvertFrom(PB.getAddr()));
            default: break;
        }
        
        // Any other number, including 0, maps to Unknown; the address is still converted, so an
        // address with no family set reaches NetAddress's failure path.
        return new NetService(Type.Unknown, NetAddress.ConvertFrom(PB.getAddr()));
    }
}
