/*
 * Converts a protobuf Windows account identity into an AccountIdentWindows keyed by host and SID.
 * Every action on such an account is rejected through Misc.FAIL.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.account;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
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

public class WindowsAccount {

	public static AccountIdent ConvertFrom(HostIdent host, pb2message.PB2WindowsAccountIdent PB) {
		// Uses the shared DataEntry, so the SID must be read out before any other ReadField call.
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		_Object.ReadField(PB, _Object.Type.WINDOWSACCOUNT, "sid", dEntry);
		// A decorated SID is rejected with FilteredEventException instead of being converted.
		if(dEntry.Decor != null)
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated SID: %s", dEntry.Decor);
		// Data is null when the sid field is unset, which gives a null SID.
		String SID = (String)dEntry.Data;
		return new AccountIdentWindows(host, SID);
	}

	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AccountIdentWindows target, pb2message.PB2Action what) {
		HighLevelEvent event = null;
		pb2message.PB2Operation op = what.getOperation();
		// Every operation kind, listed or not, ends in a Misc.FAIL branch, so event is never
		// assigned. The case groups only choose the failure message.
		switch(op.getKind().getNumber()) {
		case 1:
		case 3:
		case 5:
		case 8:
		case 10:
		case 11:
			Misc.FAIL("[Unimplemented] Unreported event"); break;
		case 2:
		case 6:
		case 7:
		case 9:
			Misc.FAIL("Inapplicable event"); break;
		case 4:
			Misc.FAIL("Undefined event");  break;
		default:
			Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}
		return event;
	}

	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
		return Account.CompatibilityFix(hostState, event);
	}

}
