/*
 * Carries an operating system's platform, architecture, distribution and major and minor version
 * strings, built from the OS version part of a state message. The minor version is optional:
 * conversion stores null when the message lacks it, and toString then leaves its entry out.
 */
package com.zenlerex.am.asi.reports.v28.conv.state;

import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.identity.HostIdent;

public class OSVersion extends ASIState {
    
    protected String       _platform      = null;
    protected String       _architecture  = null;
    protected String       _distribution  = null;
    protected String       _majorVer      = null;
    protected String       _minorVer      = null;
    
    public OSVersion(String platform, String architecture, String distribution, String majorVer, String minorVer) {
        _platform     = platform;
        _architecture = architecture;
        _distribution = distribution;
        _majorVer     = majorVer;
        _minorVer     = minorVer;
    }
    
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[OSVersion] ");
        str.append("Platform=").append(_platform).append("; ");
        str.append("Architecture=").append(_architecture).append("; ");
        str.append("Distribution=").append(_distribution).append("; ");
        str.append("MajorVer=").append(_majorVer).append("; ");
        // Only the minor version is skipped when null; the other fields print as the text null.
        if(null != _minorVer) str.append("MinorVer=").append(_minorVer).append("; ");
        return str.toString();
    }
    public static OSVersion ConvertFrom(HostIdent host_ident, pb2message.PB2ASIState PB) {
        return OSVersion.ConvertFrom(PB.getOsVersion());
    }
    /**
     * The hasMinorVer check turns an absent minor version into null instead of the field's default
     * value, which lets toString tell absent from present.
     */
    protected static OSVersion ConvertFrom(pb2message.PB2ASIOSVersion PB) {
        return new OSVersion( PB.getPlatform()
                            , PB.getArchitecture()
                            , PB.getDistribution()
                            , PB.getMajorVer()
                            , (PB.hasMinorVer() ? PB.getMinorVer() : null));
    }
}
