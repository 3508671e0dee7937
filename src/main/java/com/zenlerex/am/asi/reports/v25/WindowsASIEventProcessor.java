package com.zenlerex.am.asi.reports.v25;

import com.zenlerex.am.asi.reports.WindowsPBReportHandler;
import com.zenlerex.am.asi.reports.v25.conv.ASIEvent;
import com.zenlerex.am.asi.reports.v25.conv.TimedSeq;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.conv.object.account.WindowsAccount;
import com.zenlerex.am.asi.reports.v25.conv.object.entity.Entity;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.net.INetChan;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.storage.File;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.storage.KVStore;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.account.Account_Event;
import com.lorriren.asi.def.event.communication.channel.net.InetChannel_Event;
import com.lorriren.asi.def.event.entity.process.Process_Event;
import com.lorriren.asi.def.event.entity.thread.Thread_Event;
import com.lorriren.asi.def.event.generic.Generic_Event;
import com.lorriren.asi.def.event.storage.File_Event;
import com.lorriren.asi.def.event.storage.KVStore_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.rawdb.OrderedEventCallback;

import java.util.LinkedList;

/**
 * Converts v25 Windows protobuf events into high-level ASI events and applies them to the single
 * HostState given at construction.
 */
public class WindowsASIEventProcessor implements WindowsPBReportHandler
{
	public static final String LogGroup = "ASIEvent.Windows";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);

	/**
	 * Raised for events that are deliberately skipped; handle counts these apart from real errors.
	 */
	public static class FilteredEventException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		public FilteredEventException(String Message)
		{
			super(Message);
		}
	}

	protected HostState hostState;

	/**
	 * Uses the callback's HostState, so both share and change the same state object.
	 */
	public WindowsASIEventProcessor(OrderedEventCallback LinuxCallback)
	{
		this(LinuxCallback.getHostState());
	}

	public WindowsASIEventProcessor(HostState hostState)
	{
		this.hostState = hostState;

		// This rewrites settings on the passed HostState, which affects every other user of it.
		// With the offset below, a raw timestamp of 11644473600000 becomes 0 after the shift in
		// ASIEvent._FixEvent_TS.
		hostState.osType = HostOSType.WINDOWS;

		// Windows timestamp is based on 1601-01-01 so we'll need to translate to match
		hostState.timestampOffset = -11644473600000L;

		// Suppress property access for files and key-value stores
		hostState.FilePropertyAccessSuppress = true;
		hostState.KVStorePropertyAccessSuppress = true;
	}

	///////////////////////////
	// PB INTERFACE HANDLERS //
	///////////////////////////

	public void process(pb2message.PB2ASIEventArray Events)
	{
		// handle contains every failure, so one bad event never stops the rest of the array.
		for (pb2message.PB2ASIEvent iEventPB: Events.getEventsList())
			handle(iEventPB);
	}

	/**
	 * v28 report arrays are always refused, and this failure is not caught here as it is in
	 * handle.
	 */
	public void process(com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray Events)
	{
		Misc.FAIL("Unable to handle PB object (wrong version?)");
	}

	///////////////////////
	// PB EVENT HANDLERS //
	///////////////////////

	/* Core handler */
	
	public void handle(pb2message.PB2ASIEvent EventPB)
	{
		// Keep count
		hostState.incPBEventCount();

		// FilteredEventException is a RuntimeException, so its catch must stay before the
		// Throwable catch.
		try
		{
			// Convert to generic ASI event
			HighLevelEvent GGEvent = ConvertFrom(EventPB);

			// A null conversion is skipped without counting as filtered or error. The timestamp is
			// taken before preprocessing, so events filtered later still advance it. Progress is
			// logged when the low 16 bits of the count are zero, i.e. every 65536 events; a
			// multiple reached by a skipped or failed event is not logged.
			if (GGEvent != null)
			{
				// Update current timestamp from the event
				hostState.updateEventTS(GGEvent.getTimestamp());

				// Preprocess the ASI event
				GGEvent = PreprocessEvent(GGEvent);

				// Handle the ASI event
				GGEvent.process(hostState);

				// Intermittent progress
				if ((hostState.getPBEventCount() & 0xFFFF) == 0)
					Log.Info("Processed %d events...", hostState.getPBEventCount());
			}
		}
		catch (FilteredEventException Ex)
		{
			hostState.incPBEventFilterCount();
			Log.Fine("Filtered Event - %s",Ex.getMessage());
		}
		catch (Throwable ThrownEx)
		{
			hostState.incPBEventErrorCount();
			Log.logExcept(ThrownEx);
		}
	}

	/* Generic event handlers */

	protected HighLevelEvent ConvertFrom(pb2message.PB2ASIEvent EventPB)
	{
		// who must turn out to be a thread or process identity, otherwise ASIEvent._FixEvent_Who
		// fails.
		EntityIdent who = Entity.ConvertFrom(hostState.getHost(), EventPB.getWho());
		TimedSeqIdent timeseq = TimedSeq.ConvertFrom(EventPB.getWhen());

		return ASIEvent.ConvertFrom(hostState.getHost(), who, timeseq, EventPB.getWhat());
	}

	/* ASI event pre-operative */

	protected HighLevelEvent PreprocessEvent(HighLevelEvent event)
	{
		// Jump out the failed event
		if (event.getFailCode() != 0)
			Misc.FAIL(FilteredEventException.class, "Failed event cannot be handled");

		// In real-time report mode, only process and network channel events are kept
		if (RTHTTPClient.isRealTimeReportToBP && !(event instanceof Process_Event) && !(event instanceof InetChannel_Event))
			Misc.FAIL(FilteredEventException.class, "RealTimeReport Ignored");

		// Set the root event symbol
		event.RootEvent = true;

		// Normalize the complex ASI event fields
		return CompatibilityFix(event);
	}

	/* Compatibility fixes */

	private HighLevelEvent CompatibilityFix(HighLevelEvent event)
	{
		// The parent is fixed before its nested events, and each nested event gets the full fix,
		// including its own timestamp shift, once. RootEvent is only set on the top-level event,
		// not on nested ones.
		HighLevelEvent fixEvent = _Fix_SingleEvent(event);

		// Recursively revisit subsequent events if applicable
		try
		{
			// Enumerating the before event list for nested event heuristic
			LinkedList<HighLevelEvent> NewBeforeList = new LinkedList<>();
			// The lists are rebuilt instead of edited in place, so replacing elements never
			// disturbs the iteration.
			for (HighLevelEvent evt : fixEvent.beforeList)
				NewBeforeList.add(CompatibilityFix(evt));
			// Update the current before event list for NestedEvent
			fixEvent.beforeList = NewBeforeList;

			// Enumerating the after event list for nested event heuristic
			LinkedList<HighLevelEvent> NewAfterList = new LinkedList<>();
			for (HighLevelEvent evt : fixEvent.afterList)
				NewAfterList.add(CompatibilityFix(evt));
			// Update the current after event list for NestedEvent
			fixEvent.afterList = NewAfterList;
		}
		catch (Throwable ThrownEx)
		{
			Misc.CascadeThrow(ThrownEx);
		}

		return fixEvent;
	}

	private HighLevelEvent _Fix_SingleEvent(HighLevelEvent event)
	{
		// The first matching type wins, so a subclass check must stay above its superclass.
		// Process and Thread are fully qualified to avoid java.lang.Process and java.lang.Thread.
		if (event instanceof Account_Event)
			return WindowsAccount.CompatibilityFix(hostState, event);
		else if (event instanceof Process_Event)
			return com.zenlerex.am.asi.reports.v25.conv.object.entity.Process.CompatibilityFix(hostState, event);
		else if (event instanceof Thread_Event)
			return com.zenlerex.am.asi.reports.v25.conv.object.entity.Thread.CompatibilityFix(hostState, event);
		else if (event instanceof InetChannel_Event)
			return INetChan.CompatibilityFix(hostState, event);
		else if (event instanceof File_Event)
			return File.CompatibilityFix(hostState, event);
		else if (event instanceof KVStore_Event)
			return KVStore.CompatibilityFix(hostState, event);
		else if (event instanceof Generic_Event)
			return _Object.CompatibilityFix(hostState, event);

		// This uses plain FAIL, so handle counts unsupported types as errors, not filtered events.
		Misc.FAIL("Compatibility fix failure, unsupported event type '%s'", event.getClass().getSimpleName());
		return null;
	}
}
