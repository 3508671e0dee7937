/*
 * Records a host's short name and fully qualified domain name, taken as they are from the system
 * configuration part of a state message.
 */
package com.zenlerex.am.asi.reports.v28.conv.state;

import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.identity.HostIdent;

public class SysConfig extends ASIState {
    
    protected String       _hostName = null;    // Short host name.
    protected String       _fqdn     = null;    // Fully-qualified domain-name.
    
    public SysConfig(String hostName, String fqdn) {
        _hostName = hostName;
        _fqdn     = fqdn;
    }
    
    /**
     * Renders as e.g. [SysConfig] HostName=a; FQDN=a.b; with a trailing space, and prints null for
     * a null field.
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[SysConfig] ");
        str.append("HostName=" + _hostName + "; ");
        str.append("FQDN=" + _fqdn + "; ");
        return str.toString();
    }
    public static SysConfig ConvertFrom(HostIdent host_ident, pb2message.PB2ASIState PB) {
        return SysConfig.ConvertFrom(PB.getSysConfig());
    }
    /**
     * Both values are read without presence checks, so an unset field comes through as the
     * message's default.
     */
    protected static SysConfig ConvertFrom(pb2message.PB2ASISysConfig PB) {
        return new SysConfig(PB.getHostname(), PB.getFqdn());
    }
    
}
