/*
 * Converts a protobuf entity into a process, thread or device identity, and routes actions to the
 * class matching the target's runtime type. A thread is always built inside its process, so a
 * thread message needs a process beside it. The Process, Thread and Device compatibility fixes all
 * end in this class's CompatibilityFix before reaching the object-level fix.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.entity;

import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.DeviceIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Entity {

	public static EntityIdent ConvertFrom(HostIdent host, pb2message.PB2Entity PB){
		// Process is tested first: a message with both process and device converts as the process,
		// and the device is ignored.
		if(PB.hasProcess()){
			ProcessIdent process = Process.ConvertFrom(host, PB.getProcess());
			if(PB.hasThread()){
				// The converted process becomes the thread's parent, so the identity returned is
				// the thread, not the process.
				ThreadIdent thread = Thread.ConvertFrom(process, PB.getThread());
				return thread;
			}else {
				return process;
			}
		}else if(PB.hasThread()){
			Misc.FAIL("ThreadIdent without ProcessIdent - %s", PB.getThread());
		}else if (PB.hasDevice()){
			return Device.ConvertFrom(host, PB.getDevice());
		}else if(PB.hasOther()){
			Misc.FAIL("[Unimplemented] Convert other entity: %s", PB.getOther());
		}else {
			Misc.FAIL("Unrecognized entity: %s", PB);
		}
		return null; // Should never occur
	}
	
	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, EntityIdent target, pb2message.PB2Action what){
		HighLevelEvent Event = null;

		if(target instanceof ProcessIdent){
			Event = Process.Action(who, when, (ProcessIdent)target, what);
		}else if(target instanceof ThreadIdent){
			Event = Thread.Action(who, when, (ThreadIdent)target, what);
		}else if (target instanceof DeviceIdent){
			Event = Device.Action(who, when, (DeviceIdent)target, what);
		} else {
			Misc.FAIL("Action for unrecognized entity: %s", target);
		}
		
		return Event;
	}
	
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event){
		return _Object.CompatibilityFix(hostState, event);		
	}
}
