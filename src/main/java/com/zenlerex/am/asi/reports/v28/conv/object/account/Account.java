/*
 * Converts a PB2 account message to an AccountIdent and dispatches operations on accounts. Only
 * the Windows variant produces a result; Unix, other and empty accounts go to Misc.FAIL. The
 * compatibility step is passed up to _Object.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.account;

import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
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
        if (PB.hasWindows()) {
            return WindowsAccount.ConvertFrom(host, PB.getWindows());
        } else if (PB.hasUnix()) {
            Misc.FAIL("[Unimplemented] Should not have UNIX account");
        } else if (PB.hasOther()) {
            Misc.FAIL("[Unimplemented] Convert other account: %s", PB.getOther());
        } else {
            Misc.FAIL(PB.toString());
        }
        // Reached only by the non-Windows branches, and only if Misc.FAIL returns.
        return null;
    }
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AccountIdent target,
            pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        // Dispatch is by the target's runtime class; any other AccountIdent subtype goes to
        // Misc.FAIL and null is returned.
        if (target instanceof AccountIdentWindows) {
            event = WindowsAccount.Action(who, when, (AccountIdentWindows)target, op);
        } else {
            Misc.FAIL("Action for unrecognized account: %s", target);
        }
        return event;
    }
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        return _Object.CompatibilityFix(hostState, event);
    }
}
