/*
 * Converts a protobuf thread identifier into a ThreadIdent nested in an already converted process,
 * and turns thread operations into events. Action builds ThreadCreate for kind 1 and ThreadEnd for
 * kind 3; every other kind number calls Misc.FAIL. Field reading follows the same pattern as
 * Process: a decorated id is refused, and a decorated timestamp is kept when a value is present.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.entity;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.entity.thread.ThreadCreate;
import com.lorriren.asi.def.event.entity.thread.ThreadEnd;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Thread {
	public final static String LogGroup = "ASIEvent.Windows.Thread";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);

	public static ThreadIdent ConvertFrom(ProcessIdent Process, pb2message.PB2ThreadIdent PB){
		// The same entry serves both reads, so TID is taken before the timestamp read overwrites
		// the entry.
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		
		_Object.ReadField(PB, _Object.Type.THREAD, "id", dEntry);
		if(dEntry.Decor != null){
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated thread ID: %s", dEntry.Decor);
		}
		// This is an unboxing cast, so Data must be an Integer.
		int TID = (int)dEntry.Data;

		_Object.ReadField(PB, _Object.Type.THREAD, "ts", dEntry);
		// A decorated timestamp without a value calls FAIL; with a value, it is logged and used.
		if(dEntry.Decor != null){
			if(dEntry.Data == null){
				Misc.FAIL("Null thread TS: #%d, Decor %s", TID, dEntry.Decor);
			}else {
				Log.Fine("Decorated thread TS: #%d, Decor %s", TID, dEntry.Decor);
			}
		}
		long TS = (long)dEntry.Data;

		return new ThreadIdent(Process, TID, TS);
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, ThreadIdent target, pb2message.PB2Action what){
		HighLevelEvent Event = null;
		
		pb2message.PB2Operation op = what.getOperation();
		switch(op.getKind().getNumber()){
			case 1: Event = Create(who, when, target, op, what); break;
			case 2: case 9: Misc.FAIL("Inapplicable event"); break;
			case 3: Event = Destroy(who, when, target, op, what); break;
			case 4: case 6: case 7: case 8: Misc.FAIL("[Unimplemented] Unreported event"); break;
			case 5: case 10: case 11: Misc.FAIL("Undefined event"); break;
			default: Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}
		
		return Event;
	}
	
	private static HighLevelEvent Create(EntityIdent who, TimedSeqIdent when, ThreadIdent target, pb2message.PB2Operation op, pb2message.PB2Action what) {
		// An ACL on a thread creation calls FAIL. No other operation field is read.
		if(op.hasAcl()) Misc.FAIL("[Unimplemented] Should not have ACL");

		Log.Fine("%s -> %s", who, target);

		return new ThreadCreate(who, null, target, null, null, what.getFailure(), when.getTimeStamp());
	}

	private static HighLevelEvent Destroy(EntityIdent who, TimedSeqIdent when, ThreadIdent target, pb2message.PB2Operation op, pb2message.PB2Action what) {
		Log.Fine("%s -> %s", who, target);

		// The end reason is the fixed string win_thread_end. The failure comes from the action,
		// and the time comes from the sequence identifier.
		return new ThreadEnd(who, null, target, "win_thread_end", what.getFailure(), when.getTimeStamp());
	}
	
	/**
	 * Adds no thread-specific check before the Entity-level fix.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return Entity.CompatibilityFix(hostState, event);
	}
}
