/*
 * Builds path-name address aliases from protobuf messages and rejects every operation aimed at
 * one. ConvertFrom reads the name field through the shared _Object field reader and keeps the
 * optional type string on the result. Action reports a failure for every operation kind, grouped
 * by reason, and returns null. Compatibility fixes pass up to Address.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.alias.address;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * 
 * Path names
 * 
 *
 */
public class PathName {
	public final static String LogGroup = "ASIEvent.Windows.Alias.PathName";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);


	/**
	 * Convert PathName -- store type field
	 */
	public static PathNameAddress ConvertFrom(HostIdent host, pb2message.PB2PathNameAlias PB)
	{
		// ReadField is given this entry, and the code then takes its Data as the name and its
		// Decor as any decoration.
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		// AliasType stays null when the message has no type field, so the returned alias then has
		// a null type.
		String Name, AliasType = null;

		if (PB.hasType()) {
			AliasType = PB.getType();
		}
		_Object.ReadField(PB, _Object.Type.PATHNAME, "name", dEntry);

		// decoration is only tolerated on a non-null name
		if (dEntry.Decor != null) {
			// A decorated null name is reported with FilteredEventException as the failure class,
			// while a decorated non-null name is only logged and kept.
			if (dEntry.Data == null) {
				Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Null path name, Decor %s", dEntry.Decor);
			} else {
				Log.Fine("Decorated path name: %s, Decor %s", dEntry.Data, dEntry.Decor);
			}
		}
		// Only the decorated case checks Data, so with no decoration a null name reaches the
		// PathNameAddress unchecked.
		Name = (String) dEntry.Data;

		PathNameAddress iRet = new PathNameAddress(host, Name);
		iRet.type = AliasType;
		return(iRet);
	}
	

	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AddressAlias target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;

		// No kind builds an event, so event stays null, and this method returns null whenever
		// Misc.FAIL returns.
		switch (op.getKind().getNumber()) {
		case 1:	// O_CR
		case 3:	// O_DL
			Misc.FAIL("[Unimplemented] Unreported event");
			break;
		case 2:	// O_TR_WT
		case 4: // O_SR
		case 6:	// O_LK
		case 7: // O_TR_RD
		case 8:	// O_MNT
		case 9:	// O_MDFY
			Misc.FAIL("Inapplicable event");
			break;
		case 5:	// O_SW
		case 10:	// O_EX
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
		return Address.CompatibilityFix(hostState, event);
	}
}
