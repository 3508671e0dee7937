/*
 * Dispatches account conversion and account actions to a platform-specific handler, and only
 * Windows is handled. Unix, other and empty accounts go to Misc.FAIL, and null is returned only if
 * that call returns.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.account;

import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.AccountIdentWindows;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Account {

	public static AccountIdent ConvertFrom(HostIdent host, pb2message.PB2Account PB) {
		if(PB.hasWindows()) return WindowsAccount.ConvertFrom(host,PB.getWindows());
		else if(PB.hasUnix()) Misc.FAIL("[Unimplemented] Should not have UNIX account");
		else if(PB.hasOther()) Misc.FAIL("[Unimplemented] Convert other account: %s", PB.getOther());
		else Misc.FAIL(PB.toString());
		return null;
	}

	/**
	 * Picks the handler by the runtime class of target. Any non-Windows identity is passed to
	 * Misc.FAIL, and event stays null.
	 */
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AccountIdent target, pb2message.PB2Action what) {
		HighLevelEvent event = null;
		if(target instanceof AccountIdentWindows)
			event =  WindowsAccount.Action(who, when, (AccountIdentWindows)target, what);
		else Misc.FAIL("Action for unrecognized account: %s", target);
		return event;
	}

	/**
	 * Forwards to _Object, so every account type shares the same fix-up chain.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
		return _Object.CompatibilityFix(hostState, event);
	}

}
