/*
 * Converts a protobuf device identity into a DeviceIdent and rejects every operation aimed at a
 * device. ConvertFrom reads the name field through _Object.ReadField and treats any decoration as
 * filtered input. Action reports a failure for each operation kind, grouped as unreported,
 * inapplicable or undefined, and returns null. Compatibility fixes pass up to Entity.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.entity;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * 
 * 	Device
 * 
 *
 */
public class Device {

	/**
	 * Convert Device
	 */
	public static DeviceIdent ConvertFrom(HostIdent host, pb2message.PB2DeviceIdent PB)
	{
		_Object.DataEntry dEntry = _Object.GetDataEntry();

		_Object.ReadField(PB, _Object.Type.DEVICE, "name", dEntry);
		// decoration is unexpected
		if (dEntry.Decor != null) {
			// Unlike PathName, any decoration fails here, even when the name is non-null, with
			// FilteredEventException as the failure class.
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated device name: %s", dEntry.Decor);
		}

		// The cast to String is unchecked, and a null name with no decoration passes straight into
		// the DeviceIdent.
		String Name = (String) dEntry.Data;
		return new DeviceIdent(host, Name);
	}

	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, DeviceIdent target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;

		// Every case ends in a failure, so event is never assigned and stays null.
		switch (op.getKind().getNumber()) {
		case 1:	// O_CR
		case 3:	// O_DL
		case 4: // O_SR
		case 5:	// O_SW
		case 7: // O_TR_RD
		case 10:	// O_EX
			Misc.FAIL("[Unimplemented] Unreported event");
			break;

		case 2:	// O_TR_WT
		case 6:	// O_LK
		case 8:	// O_MNT
		case 9:	// O_MDFY
			Misc.FAIL("Inapplicable event");
			break;
		case 11:	// O_SIG
			Misc.FAIL("Undefined event");
			break;

		default:
			Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}

		return event;
	}

	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		return Entity.CompatibilityFix(hostState, event);
	}
}
