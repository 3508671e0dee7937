/*
 * Converts protobuf process identifiers into ProcessIdent values and turns process operations into
 * high-level events. Action switches on the operation kind number. Kind 1 builds ProcessCreate,
 * kind 2 goes to Transcend, which yields ProcessStart or ProcessExtend, kind 3 builds ProcessEnd,
 * and every other number calls Misc.FAIL. Transcend reuses the Address, Storage and misc
 * converters to fill in the image details. CompatibilityFix checks the event's initiator before
 * handing the event to Entity.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.entity;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.ASIEvent;
import com.zenlerex.am.asi.reports.v25.conv.misc._DataSignature;
import com.zenlerex.am.asi.reports.v25.conv.misc._MetaOwnership;
import com.zenlerex.am.asi.reports.v25.conv.misc._MetaStrings;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.storage.Storage;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.event.entity.process.ProcessExtend;
import com.lorriren.asi.def.event.entity.process.ProcessStart;
import com.lorriren.asi.def.event.entity.process.Process_Event;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DataSignature;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Process {
	public final static String LogGroup = "ASIEvent.Windows.Process";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);
	
	public static ProcessIdent ConvertFrom(HostIdent host, pb2message.PB2ProcessIdent PB){
		// One entry receives both field reads in turn, so the id is copied into PID before the
		// timestamp read refills the entry.
		_Object.DataEntry dEntry = _Object.GetDataEntry();

		_Object.ReadField(PB, _Object.Type.PROCESS, "id", dEntry);
		// A decorated id is refused even when a value is present, by calling FAIL with
		// FilteredEventException.
		if(dEntry.Decor != null){
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated process ID: %s", dEntry.Decor);
		}
		// The cast unboxes Data, so it must hold an Integer; a null would throw
		// NullPointerException.
		int PID = (int)dEntry.Data;

		_Object.ReadField(PB, _Object.Type.PROCESS, "ts", dEntry);
		// A decorated timestamp with a value is logged and kept. Only a decoration with no value
		// calls FAIL, and that call does not use the filtered-event class.
		if(dEntry.Decor != null){
			if(dEntry.Data == null){
				Misc.FAIL("Null process TS: PID #%d, Decor %s", PID, dEntry.Decor);
			}else {
				Log.Fine("Decorated process TS: PID #%d, Decor %s", PID, dEntry.Decor);
			}
		}
		long TS = (long)dEntry.Data;
		
		return new ProcessIdent(host, PID, TS);
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Action what){
		HighLevelEvent Event = null;
		
		pb2message.PB2Operation op = what.getOperation();
		switch(op.getKind().getNumber()){
			case 1: Event = Create(who, when, target, op, what); break;
			case 2: Event = Transcend(who, when, target, op, what); break;
			case 3: Event = Destroy(who, when, target, op, what); break;
			case 4: case 5: case 6: case 7: Misc.FAIL("[Unimplemented] Unreported event"); break;
			case 8: case 9: Misc.FAIL("Inapplicable event"); break;
			case 10: case 11: Misc.FAIL("Undefined event"); break;
			default: Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}		

		return Event;
	}
	
	public static HighLevelEvent Create(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op, pb2message.PB2Action what){
		
		pb2message.PB2ProcessData ESPData = op.getProcess();
		// A cloneof field or an ACL makes Create call FAIL. No other process data is read.
		if(ESPData.hasCloneof()) Misc.FAIL("Unexpected field 'cloneof'");
		if(op.hasAcl()) Misc.FAIL("[Unimplemented] Should not have ACL");
		
		Log.Fine("%s -> %s", who, target);
		
		// Only the initiator, target, failure and the sequence timestamp are filled; the remaining
		// slots are null.
		return new ProcessCreate(who, null, target, null, null, null, what.getFailure(), when.getTimeStamp());
	}
	
	private static HighLevelEvent Destroy(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op, pb2message.PB2Action what){
		
		pb2message.PB2ProcessData ESPData = op.getProcess();
		
		Log.Fine("%s -> %s", who, target);

		return new ProcessEnd(who, null, target, null, what.getFailure(), ESPData.getExitCode(), when.getTimeStamp());
	}
	
	private static HighLevelEvent Transcend(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op, pb2message.PB2Action what) {
		
		// The image address is converted in the target's own host context. Address.ConvertFrom
		// produces a result only when addrref holds a path name.
		AddressAlias EventPathName = Address.ConvertFrom(target.getHostContext(), op.getAddrref());
		pb2message.PB2ProcessData ESPData = op.getProcess();		

		// Storage and signature are both optional. An empty signature is folded to null, so these
		// events never carry an empty one.
		StorageIdent EventStoreage = ESPData.hasDataref() ? Storage.ConvertFrom(target.getHostContext(), ESPData.getDataref()) : null;
		DataSignature EventSignature = ESPData.hasSig() ? _DataSignature.ConvertFrom(ESPData.getSig()) : null;
		if(EventSignature != null && EventSignature.isEmpty())
			EventSignature = null;
		
		// The metaowner entries decide the event kind. One or more entries make a ProcessStart
		// with owners and metadata strings; none makes a ProcessExtend, either a load or an
		// unload.
		if(ESPData.getMetaownerCount() > 0){
			MetaOwnership EventOwners = _MetaOwnership.ConvertFrom(target.getHostContext(), ESPData.getMetaownerList());
			MetaStrings EventStrings = _MetaStrings.ConvertFrom(op.getMetadataList());
			
			Log.Fine("Start %s: %s %s", who, target, EventPathName);
			return new ProcessStart(who, null, target, EventStoreage, EventPathName, EventSignature, EventOwners, EventStrings, null, what.getFailure(), when.getTimeStamp());
		}else {
			
			// Flag bit 0x100 marks an unload
			boolean isUnload = what.hasFlags() && (what.getFlags() & ASIEvent.Action.FLAG_IMAGE_UNLOAD) != 0;
			
			// isUnload is false when the action has no flags field. Any flags value sharing a bit
			// with FLAG_IMAGE_UNLOAD makes it true.
			Log.Fine("%s %s: %s %s", isUnload ? "Unload" : "Load", who, target, EventPathName);

			
			return new ProcessExtend(who, null, target, EventStoreage, EventPathName, EventSignature, isUnload, null, what.getFailure(), when.getTimeStamp());
		}
	}
	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		// The initiator must be a process or a thread. For a thread, its context is cast to
		// ProcessIdent and taken as the owning process.
		EntityIdent who = event.getEventSource();
		
		ProcessIdent whoProc = null;
		if(who instanceof ProcessIdent)
			whoProc = (ProcessIdent)who;
		else if(who instanceof ThreadIdent)
			whoProc = (ProcessIdent)who.getContext();
		else 
			Misc.FAIL("Unsupported process operation initiator '%s'", who);
		
		// For a ProcessExtend, the load or unload must happen in the initiator's own process. For
		// example, a thread of process A extending process B calls FAIL.
		if(event instanceof ProcessExtend){
			ProcessIdent targetProc = ((Process_Event)event).target;
			
			if(!whoProc.equals(targetProc)){
				Misc.FAIL("Unsupported cross-process extension '%s' -> '%s'", whoProc, targetProc);
			}
		}
		
		return Entity.CompatibilityFix(hostState, event);
	};
}
