/*
 * Chooses the IPv4 or IPv6 subclass by which field of the address message is set, passing the
 * whole message on. A message with neither field set reports through Misc.FAIL and returns null.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;

public abstract class NetAddress {
    
    public String toString() {Misc.FAIL("Abstract function."); return null; }
    
    public static NetAddress ConvertFrom(pb2message.PB2NetAddress PB) {
        
        if(PB.hasInet4()) return NetAddress_INet4.ConvertFrom(PB);
        else if(PB.hasInet6()) return NetAddress_INet6.ConvertFrom(PB);
        else { Misc.FAIL("Unrecognized net address."); }
        
        return null;
    }

}
