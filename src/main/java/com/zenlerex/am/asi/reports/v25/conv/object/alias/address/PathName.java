/*
 * Builds a path-name address from a protobuf path-name alias and classifies actions on one by
 * operation kind. ConvertFrom reads the name through _Object.ReadField and copies the optional
 * type onto the address unchanged. A decorated name is accepted only when a value is present.
 * Action maps every kind number to a Misc.FAIL message and returns null if that returns, so no
 * event is produced for path-name targets.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.alias.address;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class PathName {
	public final static String LogGroup = "ASIEvent.Windows.Alias.PathName";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);

	public static PathNameAddress ConvertFrom(HostIdent host, pb2message.PB2PathNameAlias PB){
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		
		// Stays null when the message has no type field, and that null is then stored on the
		// address.
		String AliasType = null;
		if(PB.hasType())
			AliasType = PB.getType();
		
		_Object.ReadField(PB, _Object.Type.PATHNAME, "name", dEntry);
		// A decoration with no data calls FAIL with FilteredEventException. A decoration with data
		// is only logged, and the name is kept.
		if(dEntry.Decor != null){
			if(dEntry.Data == null){
				Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Null path name, Decor %s", dEntry.Decor);
			}else {
				Log.Fine("Decorated path name: %s, Decor %s", dEntry.Data, dEntry.Decor);
			}
		}
		String Name = (String)dEntry.Data;
		
		PathNameAddress PathNameAddr = new PathNameAddress(host, Name);
		PathNameAddr.type = AliasType;
		return PathNameAddr;
	}	
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AddressAlias target, pb2message.PB2Action what){
		HighLevelEvent Event = null;
		
		pb2message.PB2Operation op = what.getOperation();
		switch(op.getKind().getNumber()){
			case 1: case 3: Misc.FAIL("[Unimplemented] Unreported event"); break;
			case 2: case 4: case 6: case 7: case 8: case 9: Misc.FAIL("Inapplicable event"); break;
			case 5: case 10: case 11: Misc.FAIL("Undefined event"); break;
			default: Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}
		
		return Event;
	}
	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return Address.CompatibilityFix(hostState, event);
	}
}
