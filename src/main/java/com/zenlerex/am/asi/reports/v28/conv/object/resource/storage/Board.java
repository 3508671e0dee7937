package com.zenlerex.am.asi.reports.v28.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Creates {@link BoardIdent} and {@link BoardEvent} instances from PB messages.
 * 
 */
public class Board {
	/**
	 * Creates a {@link BoardIdent} instance from the supplied PB object. Not yet
	 * implemented; always fails.
	 * 
	 * @param host
	 *            The entity identifier referenced by the PB message.
	 * @param PB
	 *            The PB message containing the board to construct an identifier
	 *            for.
	 * @return The created identifier.
	 */
	public static BoardIdent ConvertFrom(HostIdent host, pb2message.PB2NameIdent PB) {
		// The parameters are never read, and no PB field is inspected before failing.
		Misc.FAIL("Unimplemented feature");
		// Callers receive this null only if Misc.FAIL returns; Storage.ConvertFrom passes it
		// straight back for a board.
		return null;
	}

	/**
	 * Constructs a {@link BoardEvent} sub-class instance from the supplied PB
	 * message and parameters. Not yet implemented; always fails.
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
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, BoardIdent target,
			pb2message.PB2Operation op) {
		Misc.FAIL("Unimplemented feature");
		return null;
	}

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
		// Boards add no fix of their own, so their events go through the shared storage chain and
		// end in Resource.CompatibilityFix.
		return Storage.CompatibilityFix(hostState, event);
	}
}
