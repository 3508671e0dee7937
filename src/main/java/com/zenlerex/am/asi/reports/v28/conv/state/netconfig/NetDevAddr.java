/*
 * Joins a device's physical address bytes, an optional name suffix and an optional address
 * configuration into one printable value.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.google.protobuf.ByteString;
import com.zenlerex.am.asi.reports.v28.pb2message;

public class NetDevAddr {
    
    protected ByteString    _phyAddr = null;
    protected String        _netName = null;
    protected NetAddrConfig _addr    = null;
    
    public NetDevAddr(ByteString phyAddr, String netName, NetAddrConfig addr) {
        _phyAddr = phyAddr;
        _netName = netName;
        _addr    = addr;
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        
        str.append(_netName);
        // Bytes print as two-digit lowercase hex joined by dashes inside brackets, e.g. 00 1A FF
        // gives [00-1a-ff]. The 0xFF mask stops a negative byte such as 0xFF from printing as
        // ffffffff.
        if(!_phyAddr.isEmpty()) {
            str.append('[');
            for(int i = 0 ; i < _phyAddr.size() ; ++i) {
                if(0 != i) str.append("-");
                str.append(String.format("%02x", 0xFF & _phyAddr.byteAt(i)));
            }
            str.append(']');
        }
        str.append("@" + _addr);
        
        return str.toString();
    }
    
    public static NetDevAddr ConvertFrom(pb2message.PB2NetDevAddr PB) {
        
        ByteString      PhyAddr     = PB.getPhyaddr();
        // An absent suffix or address becomes null, which toString prints as null.
        String          NameSuffix  = PB.hasNamesuffix() ? PB.getNamesuffix() : null;
        NetAddrConfig   AddrConfig  = PB.hasAddr() ? NetAddrConfig.ConvertFrom(PB.getAddr()) : null;
        
        return new NetDevAddr(PhyAddr, NameSuffix, AddrConfig);
    }
}
