/*
 * Describes one network adapter: its device name, optional display name, optional device address
 * and the services attached to it. ConvertFrom reads those fields from the adapter message,
 * turning absent optional parts into null. It then converts each service entry through
 * NetService.ConvertFrom and adds it in message order, and toString joins everything into one line
 * for NetConfig's output.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.netconfig;

import com.zenlerex.am.asi.reports.v28.pb2message;

import java.util.ArrayList;
import java.util.List;

public class NetAdapter {
    
    protected List<NetService> _netServices = new ArrayList<NetService>();
    
    protected String           _devName     = null;
    protected String           _dispName    = null;
    protected NetDevAddr       _netDevAddr  = null;
        
    public NetAdapter(String devName, String dispName, NetDevAddr netDevAddr) {
        _devName    = devName;
        _dispName   = dispName;
        _netDevAddr = netDevAddr;
        // Replaces the list the field initializer made, so each adapter starts with its own empty
        // service list.
        _netServices = new ArrayList<NetService>();
    }
    public void addNetService(NetService netService) {
        _netServices.add(netService);
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        
        str.append("Device: '" + _devName);
        // The display name is shown only when non-null and non-empty.
        if(_dispName != null && !_dispName.isEmpty()) str.append(", Display Name: '" + _dispName);
        str.append("', Address: " + _netDevAddr);
        
        // The Services block appears only when at least one service was added; i++ > 0 puts a
        // comma before every service but the first.
        if(!_netServices.isEmpty()) {
            str.append(", Services: {");
            
            int i = 0;
            for(NetService serv : _netServices) {
                if(i++ > 0) str.append(", ");
                str.append(serv.toString());
            }
            
            str.append('}');
        }
        
        return str.toString();
    }
    
    public static NetAdapter ConvertFrom(pb2message.PB2NetAdapter PB) {
        
        String       DeviceName      = PB.getDevname();
        String       DispName        = PB.hasDispname() ? PB.getDispname() : null;
        NetDevAddr   DevAddr         = PB.hasAddr() ? NetDevAddr.ConvertFrom(PB.getAddr()) : null;
        
        NetAdapter    obj  = new NetAdapter(DeviceName, DispName, DevAddr);
        
        for(int i = 0 ; i < PB.getServiceCount() ;++i) {
            obj.addNetService(NetService.ConvertFrom(PB.getService(i)));
        }
        
        return obj;
    }
}
