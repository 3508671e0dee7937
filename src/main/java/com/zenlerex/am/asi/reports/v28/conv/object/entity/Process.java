/*
 * Converts protobuf process identities into ProcessIdent values and turns operations on a process
 * into process events. Action dispatches on the operation kind: kind 1 builds ProcessCreate, kind
 * 3 builds ProcessEnd, and kind 2 builds a ProcessStart or a ProcessExtend, while every other kind
 * reports a failure. Transcend first converts the address, optional storage and optional
 * signature, then branches on the extend operation in the process data. CompatibilityFix works on
 * events already built: it resolves the initiating process, filters extensions across processes,
 * and then hands on to Entity.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.entity;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.misc._DataSignature;
import com.zenlerex.am.asi.reports.v28.conv.misc._MetaOwnership;
import com.zenlerex.am.asi.reports.v28.conv.misc._MetaStrings;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.storage.Storage;
import com.zenlerex.am.asi.reports.v28.pb2message;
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

/**
 * 
 * 
 * Processes
 * 
 *
 */
public class Process {

	public final static String LogGroup = "ASIEvent.Windows.Process";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);


	/**
	 * Convert ProcessIdent
	 */
	public static ProcessIdent ConvertFrom(HostIdent host, pb2message.PB2ProcessIdent PB)
	{
		// The same entry serves both reads below, so PID is copied out of Data before the entry is
		// passed to ReadField again for the timestamp.
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		int PID;
		long TS;

		_Object.ReadField(PB, _Object.Type.PROCESS, "id", dEntry);
		// decoration is unexpected
		if (dEntry.Decor != null) {
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated process ID: %s", dEntry.Decor);
		}
		// The cast unboxes an Integer, so a null Data here ends in a NullPointerException rather
		// than a reported failure.
		PID= (Integer) dEntry.Data;

		_Object.ReadField(PB, _Object.Type.PROCESS, "ts", dEntry);
		// decoration is (usually) unexpected
		if (dEntry.Decor != null) {
			// A decorated timestamp is tolerated only when PID is 0 and it carries a value; any
			// other PID filters the event.
			if (PID != 0) {
				Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated process TS: %s", dEntry.Decor);
			}
			// With PID 0, a decorated timestamp that has no value is reported as a failure with
			// the default class, not as a filtered event.
			if (dEntry.Data == null) {
				Misc.FAIL("Null process TS: PID #%d, Decor %s", PID, dEntry.Decor);
			}
		}
		// Unboxing happens whether or not decoration was seen; for example, PID 0 with a decorated
		// timestamp of 5 yields ProcessIdent(host, 0, 5).
		TS = (Long) dEntry.Data;
		return new ProcessIdent(host, PID, TS);
	}


	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;

		switch (op.getKind().getNumber()) {
		case 1:	// O_CR
			event = Create(who, when, target, op);
			break;

		case 2:	// O_TR_WT
			// startup, load and unload are told apart by the extend operation
			event = Transcend(who, when, target, op);
			break;

		case 3:	// O_DL
			event = Destroy(who, when, target, op);
			break;

		case 4: // O_SR
		case 5:	// O_SW
		case 6:	// O_LK
		case 7: // O_TR_RD
			Misc.FAIL("[Unimplemented] Unreported event");
			break;
		case 8:	// O_MNT
		case 9:	// O_MDFY
			Misc.FAIL("Inapplicable event");
			break;
		case 10:	// O_EX
		case 11:	// O_SIG
			Misc.FAIL("Undefined event");
			break;
		default:
			Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
		}

		return event;
	}

	
	public static HighLevelEvent Create(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op)
	{
		// Create only checks the process data and the operation for fields it does not accept, and
		// the event it builds carries only who, target and the timestamp.
		pb2message.PB2ProcessData ESPData = op.getProcess();
		ProcessIdent CloneOf = null;

		// clone of
		if (ESPData.hasCloneof()) {
			Misc.FAIL("Unexpected field 'cloneof'");
		}

		if (op.hasAcl()) {
			Misc.FAIL("[Unimplemented] Should not have ACL");
		}

		Log.Fine("%s -> %s", who, target);
		// CloneOf is never assigned, so every ProcessCreate built here has a null clone source,
		// and the remaining nulls and the 0 are passed as constants.
		return new ProcessCreate(who, null, target, CloneOf, null, null, 0, when.getTimeStamp());

		
	}


	private static HighLevelEvent Destroy(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op)
	{
		pb2message.PB2ProcessData ESPData = op.getProcess();

		Log.Fine("%s -> %s", who, target);
		// For an unset field, a protobuf getter returns the field's default, so a missing exit
		// code reaches ProcessEnd as that default.
		return new ProcessEnd(who, null, target, null, 0, ESPData.getExitCode(), when.getTimeStamp());
	}


	private static HighLevelEvent Transcend(EntityIdent who, TimedSeqIdent when, ProcessIdent target, pb2message.PB2Operation op)
	{
		AddressAlias EventPathName = null;
		pb2message.PB2ProcessData ESPData = op.getProcess();
		StorageIdent EventStoreage = null;
		MetaStrings EventStrings;
		MetaOwnership EventOwners;
		DataSignature EventSignature = null;

		// path name
		EventPathName = Address.ConvertFrom(target.getHostContext(), op.getAddrref());
		// data
		if (ESPData.hasDataref()) {
			EventStoreage = Storage.ConvertFrom(target.getHostContext(), ESPData.getDataref());
		}
		if (ESPData.hasSignature()) {
			EventSignature = _DataSignature.ConvertFrom(ESPData.getSignature());
			// An empty signature is treated like an absent one, so an event carries either a
			// non-empty signature or null.
			if (EventSignature != null && EventSignature.isEmpty()) {
				EventSignature = null;
			}
		}
		// op
		if (!ESPData.hasExtop()) {
			Misc.FAIL("Missing required extend operation field");
		}
		// Only Start reads owners and metadata strings. Load and Unload both build ProcessExtend
		// and differ only in the boolean flag, which is false for Load and true for Unload.
		switch (ESPData.getExtop()) {
		case Start:
			EventOwners = _MetaOwnership.ConvertFrom(target.getHostContext(), ESPData.getMetaownerList());
			EventStrings = _MetaStrings.ConvertFrom(op.getMetadataList());
			Log.Fine("Start %s: %s %s", who, target, EventPathName);
			return new ProcessStart(who, null, target, EventStoreage, EventPathName, EventSignature, EventOwners, EventStrings, null, 0, when.getTimeStamp());

		case Load:
			Log.Fine("%s <- %s %s", who, target, EventPathName);
			return new ProcessExtend(who, null, target, EventStoreage, EventPathName, EventSignature, false, null, 0, when.getTimeStamp());

		case Unload:
			Log.Fine("%s -> %s %s", who, target, EventPathName);
			return new ProcessExtend(who, null, target, EventStoreage, EventPathName, EventSignature, true, null, 0, when.getTimeStamp());

		default:
			Misc.FAIL("Unrecognized extend operation '%s'", ESPData.getExtop());
		}
		return(null);
	}


	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		ProcessIdent whoProc = null;
		ProcessIdent targetProc = null;
		// The initiator must be a process or a thread, and a thread is replaced by its context,
		// which is cast to ProcessIdent.
		EntityIdent who = event.getEventSource();

		if (who instanceof ProcessIdent) {
			whoProc = (ProcessIdent) who;
		} else if (who instanceof ThreadIdent) {
			whoProc = (ProcessIdent) who.getContext();
		} else {
			Misc.FAIL("Unsupported process operation initiator '%s'", who);
		}

		// Only ProcessExtend events are checked. A load or unload whose initiating process differs
		// from its target, such as process A extending process B, is filtered with
		// FilteredEventException as the failure class, while ProcessStart and the other events
		// skip this check.
		if (event instanceof ProcessExtend) {
			targetProc = ((Process_Event) event).target;
			// check for cross-process extension
			if (!whoProc.equals(targetProc)) {
				Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Unsupported cross-process extension '%s' -> '%s'", whoProc, targetProc);
			}
		}

		return Entity.CompatibilityFix(hostState, event);
	}
}
