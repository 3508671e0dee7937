/*
 * Collects a host's network adapters from the network configuration part of a state message,
 * converting each adapter entry in order with NetAdapter.ConvertFrom, and prints them as one line.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.identity.HostIdent;

import java.util.ArrayList;
import java.util.List;

public class NetConfig extends ASIState {
    
    protected List<NetAdapter> _netAdapters = new ArrayList<NetAdapter>();
    
    public void addNetAdapter(NetAdapter adapter) {
        _netAdapters.add(adapter);
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        
        str.append("[NetConfig]: {");
        
        // Adapters.
        int i = 0;
        // Adapters are separated by semicolons, giving e.g. [NetConfig]: {A; B} with a trailing
        // space, or [NetConfig]: {} when none were added.
        for(NetAdapter a : _netAdapters) {
            if(i++ > 0) str.append("; ");
            str.append(a.toString());
        }
        str.append("} ");
        
        return str.toString();
    }
    public static NetConfig ConvertFrom(HostIdent host_ident, pb2message.PB2ASIState PB) {
        return NetConfig.ConvertFrom(PB.getNetConfig());
    }
    protected static NetConfig ConvertFrom(pb2message.PB2ASINetConfig PB) {
        
        NetConfig netConf = new NetConfig();
        
        // A message with zero adapters yields an empty NetConfig rather than null.
        for (int i = 0 ; i < PB.getAdapterCount() ; ++i) {
            netConf.addNetAdapter(NetAdapter.ConvertFrom(PB.getAdapter(i)));
        }
        
        return netConf;
    }
}
