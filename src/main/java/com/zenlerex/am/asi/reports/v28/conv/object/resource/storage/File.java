package com.zenlerex.am.asi.reports.v28.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.misc._AccessRight;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.storage.FileAccess;
import com.lorriren.asi.def.event.storage.FileOpen;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Creates {@link FileIdent} and {@link FileEvent} instances from PB messages.
 * 
 */
public class File extends Volume {
	/** Logging group identifier for the object class. */
	public static final String LogGroup = "ASIEvent.Windows.Storage.File";
	/** Logger for the class. */
	protected static final GroupLogger Log = new GroupLogger(LogGroup);

	/**
	 * Creates a {@link FileIdent} instance from the supplied PB object.
	 * 
	 * @param volume
	 *            The entity identifier referenced by the PB message.
	 * @param PB
	 *            The PB message containing the file to construct an identifier
	 *            for.
	 * @return The created identifier.
	 */
	public static FileIdent ConvertFrom(VolumeIdent volume, pb2message.PB2FileIdent PB) {
		// Use the information from PB to construct the object fields
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		// Convert the file identifier
		_Object.ReadField(PB, _Object.Type.FILE, "id", dEntry);
		// A decorated id is reported with FilteredEventException, the same class used to suppress
		// events, rather than as a plain failure.
		if (dEntry.Decor != null)
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated DataID: %s", dEntry.Decor);
		// The cast assumes ReadField stores a PB2UINT128 for the FILE "id" field.
		pb2message.PB2UINT128 DataID = (pb2message.PB2UINT128) dEntry.Data;
		// FileIdent keeps only the lower half, so any present upper half is rejected instead of
		// truncated. An id with only lower set to 42 gives a FileIdent with id 42.
		if (DataID.hasUpper())
			Misc.FAIL("Unable to convert large DataID");
		// Construct the identifier
		return new FileIdent(volume, DataID.getLower());
	}

	/**
	 * Constructs a {@link FileEvent} sub-class instance from the supplied PB
	 * message and parameters.
	 * 
	 * @param who
	 *            The owner of the entity to which the objected id references.
	 * @param when
	 *            The sequence timestamp of the event.
	 * @param target
	 *            The object referenced by the event.
	 * @param op
	 *            The PB object containing the information from the event.
	 * @return The created sub-class instance.
	 */
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, FileIdent target,
			pb2message.PB2Operation op) {
		// Return value
		HighLevelEvent event = null;
		// Check the event kind
		switch (op.getKind().getNumber()) {
		// These kinds are known but not converted for files; only kinds 4 and 5 build an event,
		// and every other path leaves the result null.
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 11:
			Misc.FAIL("[Unimplemented] Unreported event");
			break;
		// A file open operation
		case 4:
			// Open requires that op carries no descriptor and no access rights.
			event = Open(who, when, target, op);
			break;
		// A generic access operation
		case 5:
			// Access reads item 0 of the access-right list, so op must carry at least one right.
			event = Access(who, when, target, op);
			break;
		// Kinds 8 and 9 do not apply to files.
		case 8:
		case 9:
			Misc.FAIL("Inapplicable event");
			break;
		case 10:
			Misc.FAIL("Undefined event");
			break;
		// Covers any kind number outside 1 through 11.
		default:
			Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
			break;
		}
		// Done!
		return event;
	}

	/**
	 * Constructs a {@link FileOpen} instance from the supplied PB object.
	 * 
	 * @param who
	 *            The owner of the entity to which the objected id references.
	 * @param when
	 *            The sequence timestamp of the event.
	 * @param target
	 *            The object referenced by the event.
	 * @param op
	 *            The PB object containing the information from the event.
	 * @return The created sub-class instance.
	 */
	public static HighLevelEvent Open(EntityIdent who, TimedSeqIdent when, FileIdent target,
			pb2message.PB2Operation op) {
		// Check if anything unsupported is present
		if (op.hasDescref())
			Misc.FAIL("[Unimplemented] Should not have descriptor");
		// Only the address reference is used to build the open event, so descriptor and rights
		// must be absent.
		if (op.getArs().getItemCount() > 0)
			Misc.FAIL("[Unimplemented] Should not have access rights");
		// Get the file path name
		AddressAlias FilePathName = Address.ConvertFrom(target.getHostContext(), op.getAddrref());
		Log.Fine("%s -> %s @ %s", who, FilePathName, target);
		// Construct the resultant event
		return new FileOpen(who, null, target, (DescriptorAlias) null, FilePathName, null, null, 0,
				when.getTimeStamp());
	}

	/**
	 * Constructs a {@link FileAccess} instance from the supplied PB object.
	 * 
	 * @param who
	 *            The owner of the entity to which the objected id references.
	 * @param when
	 *            The sequence timestamp of the event.
	 * @param target
	 *            The object referenced by the event.
	 * @param op
	 *            The PB object containing the information from the event.
	 * @return The created sub-class instance.
	 */
	private static HighLevelEvent Access(EntityIdent who, TimedSeqIdent when, FileIdent target,
			pb2message.PB2Operation op) {
		// Get the access right
		AccessRight AR = _AccessRight.ConvertFrom(op.getArs().getItem(0));
		// Get the data amount (if present)
		long Amount = (op.hasDatasize() ? op.getDatasize() : 0);
		// Get the duration (if present)
		int Duration = (op.hasDuration() ? op.getDuration() : 0);
		// A missing datasize or duration is logged and stored as 0, so a real zero cannot be told
		// apart from an absent value.
		Log.Fine("%s # %s (%s @ %d:%d)", who, target, AR, Amount, Duration);
		// Construct the event
		return new FileAccess(who, null, target, AR, Amount, Duration, null, 0, when.getTimeStamp());
	}

	/**
	 * Performs operational fixes for the supplied {@link ResourceEvent}
	 * sub-class. This includes suppression of WINDOWS_WRITEPROPERTY and
	 * WINDOWS_READPROPERTY accesses.
	 * 
	 * @param hostState
	 *            The state of the host to correct for.
	 * @param event
	 *            The event to modify to correct for any compatibility issues.
	 * @return The event that was modified or the same event that was supplied.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
		// Suppress read/write property access events
		if (hostState.FilePropertyAccessSuppress && event instanceof FileAccess) {
			// The flag and type are checked first, so this cast only runs for FileAccess. Only
			// READPROPERTY and WRITEPROPERTY are filtered; other rights and other event types go
			// on to the storage chain.
			FileAccess accessop = (FileAccess) event;
			// Check if the access is a read/write property operation
			if (accessop.AR.equals(AccessRight.WINDOWS_READPROPERTY)
					|| accessop.AR.equals(AccessRight.WINDOWS_WRITEPROPERTY))
				// Mark the event for elision
				Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Event Suppressed");
		}
		// Perform the default resource event processing
		return Storage.CompatibilityFix(hostState, event);
	}
}
