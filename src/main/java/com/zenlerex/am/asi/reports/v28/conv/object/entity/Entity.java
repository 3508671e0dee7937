/*
 * Converts a protobuf entity into a process, thread or device identity and routes operations to
 * the matching class by the target's runtime type. ConvertFrom checks the process field first,
 * because a thread is built inside its converted process, so a thread field without a process
 * field fails. Device, and then other, are tried only when neither process nor thread is set.
 * Compatibility fixes go to the object-level fix, and Process and Device pass theirs here.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.entity;

import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * 
 * 
 * Entities
 * 
 *
 */
public class Entity {

	
	/**
	 * Convert Entity
	 */
	public static EntityIdent ConvertFrom(HostIdent host, pb2message.PB2Entity PB)
	{
		if (PB.hasProcess()) {
			ProcessIdent process = Process.ConvertFrom(host, PB.getProcess());
			if (PB.hasThread()) {
				// When both fields are set, the result is the thread identity, built from the
				// converted process rather than from the host.
				return Thread.ConvertFrom(process, PB.getThread());
			} else {
				return process;
			}
		} else if (PB.hasThread()){
			Misc.FAIL("ThreadIdent without ProcessIdent - %s", PB.getThread());
		} else if (PB.hasDevice()){
			return Device.ConvertFrom(host, PB.getDevice());
		} else if (PB.hasOther()) {
			Misc.FAIL("[Unimplemented] Convert other entity: %s", PB.getOther());
		} else {
			Misc.FAIL("Unrecognized entity: %s", PB);
		}
		return(null);
	}


	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, EntityIdent target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;

		// The order of these instanceof tests matters only if one of these identity types extends
		// another, and the first match wins.
		if (target instanceof ProcessIdent) {
			event = Process.Action(who, when, (ProcessIdent) target, op);
		} else if (target instanceof ThreadIdent) {
			event = Thread.Action(who, when, (ThreadIdent) target, op);
		} else if (target instanceof DeviceIdent) {
			event = Device.Action(who, when, (DeviceIdent) target, op);
		} else {
			Misc.FAIL("Action for unrecognized entity: %s", target);
		}

		return event;
	}
	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		return _Object.CompatibilityFix(hostState, event);
	}
}
