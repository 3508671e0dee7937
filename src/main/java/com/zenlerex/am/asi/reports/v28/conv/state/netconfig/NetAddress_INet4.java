/*
 * Wraps a single IPv4 address, with no prefix, decoded from the integer in an address message.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetAddress_INet4 extends NetAddress {
    
    protected InetAddress   _ipAddr      = null;
    
    public NetAddress_INet4(InetAddress ipAddr) {
        _ipAddr = ipAddr;
    }
    public String toString() {
        return _ipAddr.toString();
    }
    public static NetAddress_INet4 ConvertFrom(pb2message.PB2NetAddress PB) {        
        InetAddress ipAddr  = null;
        
        try {
            // Uses the same byte layout as the address-configuration decoder: the int's lowest
            // byte becomes the first octet, so 0x0101A8C0 reads as 192.168.1.1.
            ipAddr = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0, PB.getInet4()).order(ByteOrder.BIG_ENDIAN).array());
        } catch (UnknownHostException e) {
            // getByAddress throws only for an illegal array length, which the fixed 4-byte buffer
            // rules out.
            Misc.CascadeThrow(e);
        }
        
        return new NetAddress_INet4(ipAddr);
    }
}
