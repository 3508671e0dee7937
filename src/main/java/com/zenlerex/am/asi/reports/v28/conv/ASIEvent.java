/*
 * Turns a decoded event message into a HighLevelEvent, then adjusts that event against per-host
 * state. ConvertFrom first rejects messages flagged incomplete or out of order. It then converts
 * the initiator and target and hands off to the Action method of the converter that matches the
 * target's identity type. Finally it copies the optional failure code and supplemental data.
 * CompatibilityFix is a separate later step: it shifts the timestamp by the host's offset and
 * passes the event's source process, and thread if any, to HostState with Ownership.UNKNOWN values
 * for account, session and winstation.
 */
package com.zenlerex.am.asi.reports.v28.conv;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v28.conv.object.alias.Alias;
import com.zenlerex.am.asi.reports.v28.conv.object.entity.Entity;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v28.pb2message;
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

public class ASIEvent {
	
	/**
	 * Bit masks tested against the message's flags field; either bit set sends the event to
	 * Misc.FAIL with FilteredEventException. Example: flags 0x03 matches the incomplete bit first,
	 * so that message is reported as incomplete.
	 */
	public static final int FLAG_INCOMPLETE = 0x01;
	public static final int FLAG_OUTOFORDER = 0x02;

	public static HighLevelEvent ConvertFrom( HostIdent host, TimedSeqIdent when, pb2message.PB2ASIEvent what ) {
		
		// Filtering only happens when the message carries flags; a message without them goes
		// straight to conversion.
		if (what.hasFlags()) {
			int Flags = what.getFlags();
			if ((Flags & FLAG_INCOMPLETE) != 0)
				Misc.FAIL( WindowsASIEventProcessor.FilteredEventException.class, "Incomplete event cannot be handled" );
			if ((Flags & FLAG_OUTOFORDER) != 0)
				Misc.FAIL( WindowsASIEventProcessor.FilteredEventException.class, "Out-of-order event cannot be handled" );
		}
		
		/* Initiator, which should always be an entity */
		EntityIdent initiator = Entity.ConvertFrom( host, what.getInitiator() );
		
		/* Interpret the targets object */
		ObjectIdent target = _Object.ConvertFrom( host, what.getTarget() );
		HighLevelEvent Event = null;
		
		/* Switch between different actions */
		if (target instanceof EntityIdent)
			Event = Entity.Action( initiator, when, (EntityIdent)target, what.getOperation() );
		else if (target instanceof AccountIdent)
			Event = Account.Action( initiator, when, (AccountIdent)target, what.getOperation() );
		else if ( target instanceof ResourceIdent)
			Event = Resource.Action( initiator, when, (ResourceIdent)target, what.getOperation() );
		else if (target instanceof AliasIdent)
			Event = Alias.Action( initiator, when, (AliasIdent)target, what.getOperation());
		else
			Misc.FAIL( "Unsupported ObjectIdent %s", target );
		
		/* Set failure code, if specified */
		if (what.hasFailure())
			Event.failCode = what.getFailure();
		
		/* Set supplemental data, if specified */
		if (what.hasSupldata())
			Event.suppData = what.getSupldata().toString();
		
		return Event;
	}

	/* ================================================================================
	 * 
	 * Shifts the event timestamp by the host offset, and repairs and invents
	 * entity contexts.
	 */
	public static HighLevelEvent CompatibilityFix( HostState hostState, HighLevelEvent event ) {
		// The timestamp shift and the source repair touch different fields, and the same event
		// object is changed in place and returned.
		_FixEvent_TS(hostState, event);
		_FixEvent_Who(hostState, event);
		return event;
	}
	
	private static void _FixEvent_TS( HostState hostState, HighLevelEvent event ) {
		// Adds the offset in place, so fixing one event twice shifts it twice. Example: stamp 1000
		// with offset -50 becomes 950.
		event.timeStamp.timeStamp += hostState.timestampOffset;
	}
	
	/**
	 * A thread source is split: the thread's context becomes the event source and the thread moves
	 * to the thread field, while a process source is left as it is. Any other source type goes to
	 * Misc.FAIL.
	 */
	private static void _FixEvent_Who( HostState hostState, HighLevelEvent event ) {
		EntityIdent who = event.getEventSource();
		if ( who instanceof ThreadIdent ) {
			// The casts of the thread's context throw ClassCastException if it is not a process;
			// any Throwable here is handed to Misc.CascadeThrow.
			try {
				event.evtSrc = (EntityIdent)who.getContext();
				// The process is passed to host state before the thread that belongs to it.
				_FixState_Process(hostState, (ProcessIdent)who.getContext());
				event.thread = (ThreadIdent)who;
				_FixState_Thread(hostState, (ThreadIdent)who);
			} catch(Throwable e) {
				Misc.CascadeThrow(e);
			}
		} else if ( who instanceof ProcessIdent )
			_FixState_Process(hostState, (ProcessIdent)who);
		else
			Misc.FAIL( "Compatibility fix failure, unsupported who %s", who );
	}
	
	/**
	 * Looks up the process with no thread attached, supplying Ownership.UNKNOWN for this host as
	 * account, session and winstation in case a record must be created.
	 */
	public static void _FixState_Process( HostState hostState, ProcessIdent process ) {
		hostState.lookup_proc_and_create_if_missing(process, // search parameter
				null,   // thread to be attached?
				Ownership.UNKNOWN(hostState.getHost()), // invented user account
				Ownership.UNKNOWN(hostState.getHost()), // invented session
				Ownership.UNKNOWN(hostState.getHost())); // invented winstation
	}
	
	/**
	 * Same lookup keyed by the thread's context cast to ProcessIdent, this time passing the thread
	 * along.
	 */
	public static void _FixState_Thread( HostState hostState, ThreadIdent thread ) {
		hostState.lookup_proc_and_create_if_missing((ProcessIdent)thread.getContext(),  // process
				thread,  
				Ownership.UNKNOWN(hostState.getHost()),
				Ownership.UNKNOWN(hostState.getHost()),
				Ownership.UNKNOWN(hostState.getHost()));
	}
}
