package com.zenlerex.am.asi.reports.v28.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v28.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Creates {@link StorageIdent} and {@link StorageEvent} instances from PB
 * messages.
 * 
 */
public class Storage {
	/**
	 * Creates a {@link StorageIdent} instance from the supplied PB object.
	 * 
	 * @param host
	 *            The entity identifier referenced by the PB message.
	 * @param PB
	 *            The PB message containing the storage to construct an
	 *            identifier for.
	 * @return The created identifier.
	 */
	public static StorageIdent ConvertFrom(HostIdent host, pb2message.PB2Storage PB) {
		// Construct the object
		if (PB.hasVolume()) {
			// The volume is converted first because a file identifier is built on top of its
			// volume identifier.
			VolumeIdent volume = Volume.ConvertFrom(host, PB.getVolume());
			// A volume without a file is returned as the volume identifier itself.
			if (PB.hasFile()) {
				return File.ConvertFrom(volume, PB.getFile());
			}
			return volume;
		} else {
			// Without a volume, kvstore is checked before board, so a message carrying both yields
			// a KVStore identifier.
			if (PB.hasKvstore())
				return KVStore.ConvertFrom(host, PB.getKvstore());
			if (PB.hasBoard())
				return Board.ConvertFrom(host, PB.getBoard());
			Misc.FAIL("Unrecognized storage: %s", PB);
		}
		// Reached only if Misc.FAIL returns.
		return null;
	}

	/**
	 * Constructs a {@link StorageEvent} sub-class instance from the supplied PB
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
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, StorageIdent target,
			pb2message.PB2Operation op) {
		// Return value
		HighLevelEvent event = null;
		// Check the type of sub-entity
		if (target instanceof VolumeIdent)
			event = Volume.Action(who, when, (VolumeIdent) target, op);
		else if (target instanceof FileIdent)
			event = File.Action(who, when, (FileIdent) target, op);
		else if (target instanceof KVStoreIdent)
			event = KVStore.Action(who, when, (KVStoreIdent) target, op);
		else if (target instanceof BoardIdent)
			event = Board.Action(who, when, (BoardIdent) target, op);
		else
			Misc.FAIL("Action for unrecognized storage: %s", target);
		// Done!
		return event;
	};

	/**
	 * Performs operational fixes for the supplied {@link ResourceEvent}
	 * sub-class.
	 * 
	 * @param hostState
	 *            The state of the host to correct for.
	 * @param event
	 *            The event to modify to correct for any compatibility issues.
	 * @return The event that was modified or the same event that was supplied.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
		// Every storage kind ends here, so resource-level fixes run after any type-specific
		// suppression.
		return Resource.CompatibilityFix(hostState, event);
	}
}
