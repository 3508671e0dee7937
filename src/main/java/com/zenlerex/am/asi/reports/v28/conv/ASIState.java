/*
 * Picks a state converter for a decoded state message by checking which payload it carries, in a
 * fixed order: OS version, system config, network config, logon snapshot, account snapshot, then
 * process snapshot. The first payload found wins, so a message carrying several is converted by
 * the earliest in that order. A message carrying none is reported as unrecognized through
 * Misc.FAIL.
 */
package com.zenlerex.am.asi.reports.v28.conv;

import com.zenlerex.am.asi.reports.v28.conv.state.LogonSnap;
import com.zenlerex.am.asi.reports.v28.conv.state.OSVersion;
import com.zenlerex.am.asi.reports.v28.conv.state.SysConfig;
import com.zenlerex.am.asi.reports.v28.conv.state.accountsnap.AccountSnap;
import com.zenlerex.am.asi.reports.v28.conv.state.netconfig.NetConfig;
import com.zenlerex.am.asi.reports.v28.conv.state.procsnap.ProcSnap;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.HostIdent;

public abstract class ASIState {

	@Override
	public String toString() {
		Misc.FAIL("Abstract function.");
		return null;
	}


	public static ASIState ConvertFrom( HostIdent host, pb2message.PB2ASIState PB ) {

		if (PB.hasOsVersion())
			return OSVersion.ConvertFrom(host, PB);
			
		if (PB.hasSysConfig())
			return SysConfig.ConvertFrom(host, PB);
		
		if (PB.hasNetConfig())
			return NetConfig.ConvertFrom(host, PB);
		
		if (PB.hasLogonSnap())
			return LogonSnap.ConvertFrom(host, PB);
		
		if (PB.hasAccountSnap())
			return AccountSnap.ConvertFrom(host, PB);
		
		if (PB.hasProcSnap())
			return ProcSnap.ConvertFrom(host, PB);
	
		Misc.FAIL( "Unrecognized state." );
		
		
		return null;
	}
}
