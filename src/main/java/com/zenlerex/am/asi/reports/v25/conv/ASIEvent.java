package com.zenlerex.am.asi.reports.v25.conv;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v25.conv.object.alias.Alias;
import com.zenlerex.am.asi.reports.v25.conv.object.entity.Entity;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.AliasIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ResourceIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Turns one protobuf action into a HighLevelEvent and applies the fixes shared by all event types.
 */
public class ASIEvent
{
	// -------------------
	// Converter / parser
	// -------------------

	public static class Action
	{
		// General local action flags
		public static final int _FLAG_GENERAL = 0x000000FF;
			/**
			 * General flags live in the low byte, covered by _FLAG_GENERAL.
			 */
			public static final int FLAG_RUNUP_RECOVERY = 0x00000001;
			public static final int FLAG_INTERIM_RECOVERY = 0x00000002;
			/**
			 * Events carrying this bit are filtered out in ConvertFrom.
			 */
			public static final int FLAG_INCOMPLETE = 0x00000004;

		// Class specific flags
		public static final int _FLAG_SPECIFIC = 0x0000FF00;
			/**
			 * Class-specific flags use the second byte: 0x1 << 8 is 0x100, inside _FLAG_SPECIFIC
			 * 0xFF00.
			 */
			public static final int FLAG_IMAGE_UNLOAD = 0x00000001 << 8;
	};

	/**
	 * Absent flags count as complete. The target is converted before dispatch, and the first
	 * matching identity type picks the handler.
	 */
	public static HighLevelEvent ConvertFrom(HostIdent host, EntityIdent who, TimedSeqIdent when, pb2message.PB2Action what)
	{
		// Jump out the incomplete events
		if (what.hasFlags() && ((what.getFlags() & Action.FLAG_INCOMPLETE) != 0))
			Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Incomplete event cannot be handled");

		// Validate the event target before dispatch
		ObjectIdent target = _Object.ConvertFrom(host, what.getTarget());
		// Dispatch the event based on its context
		if (target instanceof EntityIdent)
			return Entity.Action(who, when, (EntityIdent) target, what);
		else if (target instanceof AccountIdent)
			return Account.Action(who, when, (AccountIdent) target, what);
		else if (target instanceof ResourceIdent)
			return Resource.Action(who, when, (ResourceIdent) target, what);
		else if (target instanceof AliasIdent)
			return Alias.Action(who, when, (AliasIdent) target, what);

		// Targets of any other identity type are an error, not a filtered event.
		Misc.FAIL("Unsupported ObjectIdent %s", target);
		return null;
	}

	// ----------------------------------
	// Compatibility fixes
	// ----------------------------------

	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		// Update the timestamp to standard EPOCH
		_FixEvent_TS(hostState, event);

		// Initialize current process info before further dispatch
		_FixEvent_Who(hostState, event);

		return event;
	}

	/**
	 * Not idempotent: running it twice shifts the timestamp twice, so each event must be fixed
	 * exactly once.
	 */
	private static void _FixEvent_TS(HostState hostState, HighLevelEvent event)
	{
		// Shift the timestamp by the host's epoch offset
		event.timeStamp.timeStamp += hostState.timestampOffset;
	}

	/**
	 * A thread source is replaced by its owning context and kept in event.thread, while a process
	 * source stays. Both are registered in host state; any other source fails.
	 */
	private static void _FixEvent_Who(HostState hostState, HighLevelEvent event)
	{
		EntityIdent who = event.getEventSource();

		// Do nested event object when the source is actually a thread
		if (who instanceof ThreadIdent)
		{
			// The owning process is registered before the thread itself.
			try
			{
				// Use the owning entity of the thread as event source
				event.evtSrc = (EntityIdent) who.getContext(); // Should be ProcessIdent
				// Validate parent relationship
				_FixState_Process(hostState, (ProcessIdent) who.getContext());
				event.thread = (ThreadIdent) who;
				// Validate current thread context
				_FixState_Thread(hostState, (ThreadIdent) who);
			}
			catch (Throwable ThrownEx)
			{
				Misc.CascadeThrow(ThrownEx);
			}
		}
		else if (who instanceof ProcessIdent)
		{
			// Validate current process info
			_FixState_Process(hostState, (ProcessIdent) who);
		}
		else
		{
			Misc.FAIL("Compatibility fix failure, unsupported who %s", who);
		}
	}

	// --------------
	// State Manager
	// --------------

	public static void _FixState_Process(HostState hostState, ProcessIdent Process)
	{
		// All three ownership slots are UNKNOWN for this host; no ownership is taken from the
		// event.
		hostState.lookup_proc_and_create_if_missing(Process, null, Ownership.UNKNOWN(hostState.getHost()), 
				Ownership.UNKNOWN(hostState.getHost()), Ownership.UNKNOWN(hostState.getHost()));
	}

	public static void _FixState_Thread(HostState hostState, ThreadIdent Thread)
	{
		hostState.lookup_proc_and_create_if_missing((ProcessIdent)Thread.getContext(), Thread,
				Ownership.UNKNOWN(hostState.getHost()), Ownership.UNKNOWN(hostState.getHost()),
				Ownership.UNKNOWN(hostState.getHost()));
	}
}
