/*
 * Converts a protobuf device identifier into a DeviceIdent bound to the given host, and classifies
 * actions on a device by operation kind. Every kind ends in Misc.FAIL, so Action yields null if
 * that returns. CompatibilityFix goes through Entity to the object-level fix.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.entity;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Device {
	public static DeviceIdent ConvertFrom(HostIdent host, pb2message.PB2DeviceIdent PB){
		_Object.DataEntry dEntry = _Object.GetDataEntry();

		_Object.ReadField(PB, _Object.Type.DEVICE, "name", dEntry);
		// Unlike path names and process timestamps, any decoration on the device name is refused
		// by calling FAIL with FilteredEventException, whether or not a value was read.
		if(dEntry.Decor != null){
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated device name: %s", dEntry.Decor);
		}		
		// The cast needs Data to be a String or null.
		String Name = (String)dEntry.Data;
		
		return new DeviceIdent(host, Name);
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, DeviceIdent target, pb2message.PB2Action what){
		HighLevelEvent Event = null;
		
		pb2message.PB2Operation op = what.getOperation();
		switch(op.getKind().getNumber()){
			case 1: case 3: case 4: case 5: case 7: case 10: Misc.FAIL("[Unimplemented] Unreported event"); break;
			case 2: case 6: case 8: case 9: Misc.FAIL("Inapplicable event"); break;
			case 11: Misc.FAIL("Undefined event"); break;
			default: Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}
		
		return Event;
	}
	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return Entity.CompatibilityFix(hostState, event);
	}	
}
