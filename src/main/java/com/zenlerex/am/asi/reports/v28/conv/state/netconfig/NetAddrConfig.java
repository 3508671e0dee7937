/*
 * Picks the address family of an address-configuration message and hands its inner part to the
 * IPv4 or IPv6 converter, checking IPv4 first.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;

public abstract class NetAddrConfig {
    
    public String toString() {Misc.FAIL("Abstract function."); return null; }
    
    public static NetAddrConfig ConvertFrom(pb2message.PB2NetAddrCfg PB) {    
        if(PB.hasInet4()) return NetAddrConfig_INet4.ConvertFrom(PB.getInet4());
        else if(PB.hasInet6()) return NetAddrConfig_INet6.ConvertFrom(PB.getInet6());
        
        // Reached when neither family is set; reports via Misc.FAIL and yields null.
        Misc.FAIL("Unrecognized net address config '%s'", PB);
        return null;
    }
}
