/*
 * Wraps a single IPv6 address decoded from the upper and lower 64-bit halves in an address
 * message.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetAddress_INet6 extends NetAddress {
    
    protected InetAddress   _ipAddr      = null;
    
    public NetAddress_INet6(InetAddress ipAddr) {
        _ipAddr = ipAddr;
    }
    public String toString() {
        return _ipAddr.toString();
    }
    public static NetAddress_INet6 ConvertFrom(pb2message.PB2NetAddress PB) {        
        InetAddress ipAddr  = null;
        
        try {
            // The upper half fills bytes 0 to 7 and the lower half bytes 8 to 15, each
            // byte-reversed by the little-endian order. A lower value of 0x0100000000000000
            // therefore ends the address in byte 01, i.e. ::1 when upper is zero.
            ipAddr = InetAddress.getByAddress(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(PB.getInet6().getUpper()).putLong(PB.getInet6().getLower()).order(ByteOrder.BIG_ENDIAN).array());
        } catch (UnknownHostException e) {
            Misc.CascadeThrow(e);
        }
        
        return new NetAddress_INet6(ipAddr);
    }
}
