package com.zenlerex.am.asi.reports.v28.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.misc._AccessRight;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.storage.KVStoreAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Creates {@link KVStoreIdent} and {@link KVStoreEvent} instances from PB
 * messages.
 * 
 */
public class KVStore {
	/** Logging group identifier for the event class. */
	public static final String LogGroup = "ASIEvent.Windows.Storage.KVStore";
	/** Logger for the class. */
	protected static final GroupLogger Log = new GroupLogger(LogGroup);

	/**
	 * Creates a {@link KVStoreIdent} instance from the supplied PB object.
	 * 
	 * @param host
	 *            The entity identifier referenced by the PB message.
	 * @param PB
	 *            The PB message containing the key-value store to construct an
	 *            identifier for.
	 * @return The created identifier.
	 */
	public static KVStoreIdent ConvertFrom(HostIdent host, pb2message.PB2NameIdent PB) {
		// Use the information from PB to construct the object fields
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		// Retrieve the kind string
		String Kind = PB.getKind();
		// Retrieve the name string
		_Object.ReadField(PB, _Object.Type.KVSTORE, "name", dEntry);
		// A decorated name is reported as a filtered event, as decorated file ids are.
		if (dEntry.Decor != null)
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated name: %s", dEntry.Decor);
		// The cast assumes ReadField stores a String for the KVSTORE "name" field. Kind is taken
		// straight from PB without a decoration check.
		String Name = (String) dEntry.Data;
		// Construct the store identifier
		return new KVStoreIdent(host, Kind, Name);
	}

	/**
	 * Processes a PB event message, generating a {@link KVStoreEvent}
	 * sub-class.
	 * 
	 * @param who
	 *            The owner of the entity to which the objected id references.
	 * @param when
	 *            The sequence timestamp of the event.
	 * @param target
	 *            The object referenced by the event.
	 * @param op
	 *            The PB object containing the information from the event.
	 * @return The processed event.
	 */
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, KVStoreIdent target,
			pb2message.PB2Operation op) {
		// Return value
		HighLevelEvent event = null;
		// Check the event kind
		switch (op.getKind().getNumber()) {
		// Kind 4, which files convert as an open, is unreported here; only kind 5 builds a store
		// event, and every other path leaves the result null.
		case 1:
		case 3:
		case 4:
		case 6:
		case 7:
		case 11:
			Misc.FAIL("[Unimplemented] Unreported event");
			break;
		// Kinds 2 and 10 are undefined for stores, whereas files treat kind 2 as unreported.
		case 2:
		case 10:
			Misc.FAIL("Undefined event");
			break;
		// A generic access operation
		case 5:
			// Access reads item 0 of the access-right list, so op must carry at least one right.
			event = Access(who, when, target, op);
			break;
		case 8:
		case 9:
			Misc.FAIL("Inapplicable event");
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
	 * Constructs a {@link KVStoreAccess} instance from the supplied PB object.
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
	private static HighLevelEvent Access(EntityIdent who, TimedSeqIdent when, KVStoreIdent target,
			pb2message.PB2Operation op) {
		// Get the access right
		AccessRight AR = _AccessRight.ConvertFrom(op.getArs().getItem(0));
		// Get the data amount (if present)
		long Amount = (op.hasDatasize() ? op.getDatasize() : 0);
		// Get the duration (if present)
		int Duration = (op.hasDuration() ? op.getDuration() : 0);
		// A missing datasize or duration is logged and stored as 0.
		Log.Fine("%s # %s (%s @ %d:%d)", who, target, AR, Amount, Duration);
		// Construct the event
		return new KVStoreAccess(who, null, target, AR, Amount, Duration, null, 0, when.getTimeStamp());
	}

	/**
	 * Performs operational fixes for the supplied {@link KVStoreEvent}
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
		if (hostState.KVStorePropertyAccessSuppress && event instanceof KVStoreAccess) {
			// This is gated by KVStorePropertyAccessSuppress, which is separate from the file
			// flag, so store and file suppression are switched independently.
			KVStoreAccess accessop = (KVStoreAccess) event;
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
