/*
 * Builds Windows account identifiers from PB2 messages by reading the SID through
 * _Object.ReadField. It also routes operations on such accounts by operation kind number. Every
 * kind, listed or not, ends in Misc.FAIL, and event is never assigned, so Action returns null
 * whenever control comes back.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.account;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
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

public class WindowsAccount {
    public static AccountIdent ConvertFrom(HostIdent host, pb2message.PB2WindowsAccountIdent PB) {
        // This is the shared entry from _Object, and the ReadField call below overwrites it.
        _Object.DataEntry dEntry = _Object.GetDataEntry();
        _Object.ReadField(PB, _Object.Type.WINDOWSACCOUNT, "sid", dEntry);
        // A SID that carries any decoration is refused through Misc.FAIL, with
        // WindowsASIEventProcessor.FilteredEventException passed as the exception class.
        if (dEntry.Decor != null) {
            Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated SID: %s", dEntry.Decor);
        }
        // Data holds the raw protobuf value; it is null when sid is not set, and that null is
        // passed into AccountIdentWindows.
        String SID = (String)dEntry.Data;
        return new AccountIdentWindows(host, SID);
    }
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when,
            AccountIdentWindows target, pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        // The case groups only choose which failure message is reported; the numbers are the
        // operation kind's protobuf enum values.
        switch (op.getKind().getNumber()) {
        case 1:
        case 3:
        case 5:
        case 8:
        case 10:
        case 11:
            Misc.FAIL("[Unimplemented] Unreported event");
            break;
        case 2:
        case 6:
        case 7:
        case 9:
            Misc.FAIL("Inapplicable event");
            break;
        case 4:
            Misc.FAIL("Undefined event");
            break;
        default:
            Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
            break;
        }
        return event;
    }
    /**
     * Passes through Account and _Object to ASIEvent.CompatibilityFix.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        return Account.CompatibilityFix(hostState, event);
    }
}
