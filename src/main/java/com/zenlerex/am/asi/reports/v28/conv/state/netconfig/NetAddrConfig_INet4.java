/*
 * Holds an IPv4 address with its prefix length, decoded from a 32-bit integer and a prefix value.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetAddrConfig_INet4 extends NetAddrConfig {
    
    private static final byte MAXPFXLEN = 32;    // sizeof(uint32_t)*8
    
    protected InetAddress   _ipAddr      = null;
    protected byte          _prefix      = 0;
    
    public NetAddrConfig_INet4(InetAddress ipAddr, byte prefix) {
        _ipAddr = ipAddr;
        _prefix = prefix;
    }
    
    public String toString() {
        return String.format("%s/%d", _ipAddr, _prefix);
    }
    
    public static NetAddrConfig_INet4 ConvertFrom(pb2message.PB2NetAddrCfg_INet4 PB) {        
        InetAddress ipAddr  = null;
        byte        prefix  = 0;
        
        try {
            // The int is written little-endian, so its lowest byte becomes the first octet:
            // 0x0100007F gives bytes 7F 00 00 01, i.e. 127.0.0.1. The later switch to big-endian
            // does not alter the bytes already written.
            ipAddr = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0, PB.getData()).order(ByteOrder.BIG_ENDIAN).array());
            prefix = (byte) PB.getPrefix();
            Misc.ASSERT(prefix <= MAXPFXLEN, "Invalid prefix length (%d)", prefix);
        } catch (UnknownHostException e) {
            Misc.CascadeThrow(e);
        }
        
        return new NetAddrConfig_INet4(ipAddr, prefix);
    }
}
