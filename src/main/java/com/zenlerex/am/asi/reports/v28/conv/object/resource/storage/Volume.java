package com.zenlerex.am.asi.reports.v28.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.state.HostState;

import java.util.UUID;

/**
 * Creates {@link VolumeIdent} and {@link VolumeEvent} instances from PB
 * messages.
 * 
 */
public class Volume {
	/**
	 * Creates a {@link VolumeIdent} instance from the supplied PB object.
	 * 
	 * @param host
	 *            The entity identifier referenced by the PB message.
	 * @param PB
	 *            The PB message containing the volume to construct an identifier
	 *            for.
	 * @return The created identifier.
	 */
	public static VolumeIdent ConvertFrom(HostIdent host, pb2message.PB2VolumeIdent PB) {
		// Use the information from PB to construct the object fields
		_Object.DataEntry dEntry = _Object.GetDataEntry();
		// Convert the volume identifier
		_Object.ReadField(PB, _Object.Type.VOLUME, "id", dEntry);
		// A decorated volume id is reported as a filtered event rather than as a plain failure.
		if (dEntry.Decor != null)
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated volume ID: %s", dEntry.Decor);
		// The cast assumes a PB2UUID. An absent upper half is taken as 0, so lower 7 alone gives
		// UUID 00000000-0000-0000-0000-000000000007.
		pb2message.PB2UUID id = (pb2message.PB2UUID) dEntry.Data;
		// Construct the identifier
		return new VolumeIdent(host, new UUID((id.hasUpper() ? id.getUpper() : 0), id.getLower()));
	}

	/**
	 * Constructs a {@link VolumeEvent} sub-class instance from the supplied PB
	 * message and parameters. No volume operation is currently supported, so
	 * every kind fails.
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
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, VolumeIdent target,
			pb2message.PB2Operation op) {
		// Return value
		HighLevelEvent event = null;
		// Check the event kind
		switch (op.getKind().getNumber()) {
		// Every known kind from 1 to 11 fails for volumes, so no path here produces an event.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 10:
		case 11:
			Misc.FAIL("[Unimplemented] Unreported event");
			break;
		case 6:
		case 7:
			Misc.FAIL("Undefined event");
			break;
		case 8:
		case 9:
			Misc.FAIL("Inapplicable event");
			break;
		default:
			Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
			break;
		}
		// Done!
		return event;
	};

	/**
	 * Performs operational fixes for the supplied {@link HighLevelEvent}
	 * sub-class.
	 * 
	 * @param hostState
	 *            The state of the host to correct for.
	 * @param event
	 *            The event to modify to correct for any compatibility issues.
	 * @return The event that was modified or the same event that was supplied.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
		// Volumes add no fix of their own and defer entirely to the storage chain.
		return Storage.CompatibilityFix(hostState, event);
	}
}
