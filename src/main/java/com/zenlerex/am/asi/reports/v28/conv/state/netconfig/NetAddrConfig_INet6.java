/*
 * Holds an IPv6 address with its prefix length, decoded from two 64-bit halves and a prefix value.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetAddrConfig_INet6 extends NetAddrConfig {
    
    private static final short MAXPFXLEN = 128;    // 2*sizeof(uint64_t)*8
    
    protected InetAddress   _ipAddr      = null;
    protected short         _prefix      = 0;
    
    public NetAddrConfig_INet6(InetAddress ipAddr, short prefix) {
        _ipAddr = ipAddr;
        _prefix = prefix;
    }
    
    public String toString() {
        return String.format("%s/%d", _ipAddr, _prefix);
    }
    
    public static NetAddrConfig_INet6 ConvertFrom(pb2message.PB2NetAddrCfg_INet6 PB) {        
        InetAddress ipAddr  = null;
        short   prefix  = 0;
        
        try {
            // Each half is written little-endian, upper half first, so the bytes of each 64-bit
            // value are reversed: an upper value of 0x80FE yields leading bytes FE 80, i.e. an
            // fe80:: address.
            ipAddr = InetAddress.getByAddress(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(PB.getData().getUpper()).putLong(PB.getData().getLower()).order(ByteOrder.BIG_ENDIAN).array());
            prefix = (short) PB.getPrefix();
            // The prefix is narrowed to short before it is checked against 128.
            Misc.ASSERT(prefix <= MAXPFXLEN, "Invalid prefix length (%d)", prefix);
        } catch (UnknownHostException e) {
            Misc.CascadeThrow(e);
        }
        
        return new NetAddrConfig_INet6(ipAddr, prefix);
    }
}
