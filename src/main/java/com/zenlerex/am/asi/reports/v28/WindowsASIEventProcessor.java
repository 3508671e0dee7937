/*
 * Turns revision 2.8 report arrays into ASI states and high-level events and applies them to a
 * shared HostState. process walks the report items in order. State items are converted at once but
 * queued with their timestamp, and are applied only when a later event arrives. So an event sees
 * every state reported strictly before it. Events go through conversion, PreprocessEvent
 * (filtering and root marking), a recursive compatibility fix of the event and its before/after
 * children, and finally process on the host state. Filtered and failed items are counted on
 * HostState instead of stopping the loop.
 */
package com.zenlerex.am.asi.reports.v28;

import com.zenlerex.am.asi.reports.WindowsPBReportHandler;
import com.zenlerex.am.asi.reports.v28.conv.ASIEvent;
import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.conv.TimedSeq;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.conv.object.account.WindowsAccount;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.net.INetChan;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.storage.File;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.storage.KVStore;
import com.zenlerex.am.asi.reports.v28.conv.state.LogonSnap;
import com.zenlerex.am.asi.reports.v28.conv.state.OSVersion;
import com.zenlerex.am.asi.reports.v28.conv.state.SysConfig;
import com.zenlerex.am.asi.reports.v28.conv.state.accountsnap.AccountSnap;
import com.zenlerex.am.asi.reports.v28.conv.state.netconfig.NetConfig;
import com.zenlerex.am.asi.reports.v28.conv.state.procsnap.ProcSnap;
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
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.rawdb.OrderedEventCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * An implementation of WindowsPBReportHandler that converts ASI reports into
 * events and applies them to the host state.
 * Right now this is
 * totally customed to Windows stuff, there will probably a need to introduce 
 * a base type if more ASI protos are necessary.
 * @see WindowsPBReportHandler
 */

public class WindowsASIEventProcessor
        implements WindowsPBReportHandler
{
    
    /**
     * Compared by exact string equality with each report array's revision in process.
     */
    final public static String PBRevision = "2.8";
    final public static String LogGroup = "ASIEvent.Windows";
    protected static final GroupLogger Log = new GroupLogger(LogGroup);
    
    /**
     * Inner pair type used by the state queue to hold a report timestamp (x) together with its
     * converted state (y).
     */
    public class Tuple<X, Y>
    {
        public final X x;
        public final Y y;
        public Tuple(X x, Y y)
        {
            this.x = x;
            this.y = y;
        }
    }

    // Protocol buffer message counters and state objects
    protected HostState hostState;
    /**
     * FIFO of converted states waiting to be applied. It is a field, so states not yet drained
     * stay queued across process calls.
     */
    protected Queue<Tuple<Long, ASIState>> stateQueue;
    
    /**
     * Delegates to the HostState-based constructor using the host state held by the callback.
     */
    public WindowsASIEventProcessor(OrderedEventCallback LinuxCallback)
    {
        this(LinuxCallback.getHostState());
    }
    
    /**
     * Changes the caller's HostState in place: it sets the OS type, the Windows-to-Java epoch
     * offset and the suppression flags, so every later user of that state sees these settings.
     */
    public WindowsASIEventProcessor(HostState hostState)
    {
        this.hostState = hostState;
        
        // Set the target OS type for the ASI state
        hostState.osType = HostOSType.WINDOWS;
        
        // Set the time offset (constant value between windows and java epoch time)
        hostState.timestampOffset = -11644473600000L; // - (369*365+89)*86400*1000;
        
        // Disable File and KVStore property change events
        hostState.FilePropertyAccessSuppress = true;
        hostState.KVStorePropertyAccessSuppress = true;
        
        // A LinkedList serves as the queue, so states leave in arrival order.
        stateQueue = new LinkedList<Tuple<Long, ASIState>>();
    }
    
    /**
     * A special kind of exception denoting that the specifed event has been
     * intentionally filtered based on certain criteria.
     * @see #PreprocessEvent(HighLevelEvent)
     * @see #handle(TimedSeqIdent, pb2message.PB2ASIEvent)
     */
    public static class FilteredEventException extends RuntimeException
    {
        /**
         * Unchecked, so conversion and fix-up code can throw it from anywhere; both handle and
         * processState catch it and count it as filtered.
         */
        private static final long serialVersionUID = 1L;
        public FilteredEventException(String Message) { super(Message); }
    }
    
    /**
     * Caught in handle(when, state), where it counts as a filtered state and the state is not
     * queued.
     */
    public static class FilteredStateException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        public FilteredStateException(String Message) { super(Message); }
    }
    
    @Override
    public void process(com.zenlerex.am.asi.reports.v25.pb2message.PB2ASIEventArray eventArray)
    {
        // Revision 2.5 arrays are always rejected through Misc.FAIL.
        Misc.FAIL("Unable to handle PB object (wrong version?)");
    }
    
    @Override
    public void process(pb2message.PB2ASIReportArray reportArray)
    {
        
        // Any revision other than "2.8" is rejected before any item is read.
        if (!reportArray.getRevision().equals(PBRevision)) 
            Misc.FAIL("Unable to digest report revision '%s'",reportArray.getRevision());
      
        for (pb2message.PB2ASIReportItem item : reportArray.getItemList())
        {
            
            // The time is converted for every item, including state and unrecognized items.
            TimedSeqIdent when = TimedSeq.ConvertFrom(item.getWhen());
            if (item.hasEvent())
            {
                // Process ASI state updates from the queue before processing the next event
                while (!stateQueue.isEmpty() && (stateQueue.peek().x < when.timeStamp))
                {
                    // Process the new ASI state (updates event host state)
                    Tuple<Long, ASIState> stateItem = stateQueue.remove();
                    processState(stateItem.x, stateItem.y);
                }
                handle(when,item.getEvent());
            }
            else if (item.hasState())
            {
                // States clear the victim process cache, since process IDs may be reused
                hostState.clearVictimeProcCache();
                // The cache has already been cleared here, even if this state is later filtered or
                // fails to convert.
                handle(when,item.getState());
            }
            else
            {
                Misc.FAIL("Unrecognized report item '%s'",item);
            }
        }
    }
    
    protected void handle(TimedSeqIdent when, pb2message.PB2ASIState state)
    {
        // Counted before conversion, so the state total includes filtered and failed states.
        hostState.incPBStateCount();
        
        try
        {
            ASIState iState = ConvertFrom(when, state);
            // Enqueue the new ASI state (will be processed later)
            stateQueue.add(new Tuple<Long, ASIState>(when.getTimeStamp(), iState));
        }
        catch (FilteredStateException e)
        {
            // Skip this state
            hostState.incPBStateFilterCount();
            Log.Fine("Filtered State - %s", e.getMessage());
        } 
        catch (Throwable e)
        {
            hostState.incPBStateErrorCount();
            // Unamanged exception
            Log.logExcept(e);
        }
    }
    
    /**
     * Routes the state by its runtime type to the matching HostState update. Only a process
     * snapshot produces events: the patch events it returns are replayed one by one, with the same
     * filtering and counting as handle.
     */
    protected void processState(long timestamp, ASIState iState)
    {
        if (iState instanceof OSVersion)
        {
            hostState.UpdateOSVersion(timestamp, (OSVersion)iState);
        } else if (iState instanceof SysConfig)
        {
            hostState.UpdateSysConfig(timestamp, (SysConfig)iState);
        } else if (iState instanceof NetConfig)
        {
            hostState.UpdateNetConfig(timestamp, (NetConfig)iState);
        } else if (iState instanceof LogonSnap)
        {
            hostState.UpdateLogonSnap(timestamp, (LogonSnap)iState);
        } else if (iState instanceof AccountSnap)
        {
            hostState.UpdateAccountSnap(timestamp, (AccountSnap)iState);
        } else if (iState instanceof ProcSnap)
        {
            List<HighLevelEvent> PatchEvents = hostState.UpdateProcSnap(timestamp, (ProcSnap)iState);
            if (!PatchEvents.isEmpty())
            {
                Log.Info("Processing %d of patch events...", PatchEvents.size());
                // These fine-level logs read the process and thread counters before
                // initializeCount resets them.
                Log.Fine("ProcessCreate: %d", hostState._processCreateCnt);
                Log.Fine("ProcessStart: %d", hostState._processStartCnt);
                Log.Fine("ProcessExtend: %d", hostState._processExtendCnt);
                Log.Fine("ProcessEnd: %d", hostState._processEndCnt);
                Log.Fine("ThreadCreate: %d", hostState._threadCreateCnt);
                Log.Fine("ThreadEnd: %d", hostState._threadEndCnt);
                // Reset the host state counters before replaying the patch events
                hostState.initializeCount();
                for (HighLevelEvent event : PatchEvents)
                {
                    try
                    {
                        hostState.incPBEventCount();
                        // Patch events skip ConvertFrom; they pass straight through
                        // PreprocessEvent and are then processed.
                        PreprocessEvent(event).process(hostState);
                        
                    } // try
                    catch (FilteredEventException e)
                    {
                        hostState.incPBEventFilterCount();
                        
                        Log.Fine("Filtered State-Generated Event - %s",e.getMessage());
                    } // try-catch
                    catch (Throwable e)
                    {
                        hostState.incPBEventErrorCount();
                        // Unamanged exception
                        Log.logExcept(e);
                    }
                } // for
            }
        } else
        {
            Misc.FAIL("Unrecognized state.");
        }
        
    }
    
    /**
     * Ignores when; conversion uses only the host and the protocol buffer state. The timestamp
     * travels separately in the queue tuple.
     */
    protected ASIState ConvertFrom(TimedSeqIdent when, pb2message.PB2ASIState state)
    {
        return ASIState.ConvertFrom(hostState.getHost(),state);
    }
    
    protected void handle(TimedSeqIdent when, pb2message.PB2ASIEvent event)
    {
        
        hostState.incPBEventCount();
        
        try
        {
            HighLevelEvent GGEvent = ConvertFrom(when, event);
            // A null conversion result is still counted in the event total, but is neither
            // processed nor counted as filtered or as an error.
            if (GGEvent != null)
            {
                PreprocessEvent(GGEvent).process(hostState);
                
                // The mask keeps the low 16 bits, so progress is logged at every multiple of
                // 65536, e.g. at 65536 and 131072.
                if ((hostState.getPBEventCount() & 0xFFFF) == 0) Log.Info("Processed %d events...",hostState.getPBEventCount());
            } // if
        } // try
        catch (FilteredEventException e)
        {
            hostState.incPBEventFilterCount();
            
            Log.Fine("Filtered Event - %s",e.getMessage());
        } // try-catch
        catch (Throwable e)
        {
            hostState.incPBEventErrorCount();
            // Unamanged exception
            Log.logExcept(e);
        }
    }
    
    protected HighLevelEvent ConvertFrom(TimedSeqIdent when,pb2message.PB2ASIEvent eventObj)
    {
        return ASIEvent.ConvertFrom(hostState.getHost(),when,eventObj);
    }
    
    protected HighLevelEvent PreprocessEvent(HighLevelEvent Event)
    {
        
        // Any nonzero fail code marks the event as filtered, not as an error.
        if (Event.getFailCode() != 0)
        {
            Misc.FAIL(FilteredEventException.class, "Failed event cannot be handled");
        }
        
        // When reporting in real time to BP, only process and network channel
        // events are kept.
        if (RTHTTPClient.isRealTimeReportToBP && !(Event instanceof Process_Event) &&
                !(Event instanceof InetChannel_Event))
        {
            Misc.FAIL(FilteredEventException.class, "RealTimeReport Ignored");
        }
        
        // Only the top-level event is marked as root; children reached later through
        // CompatibilityFix keep their own flag.
        Event.RootEvent = true;
        return CompatibilityFix(Event);
    }
    
    /**
     * Fixes the event first, then fixes each child in beforeList and afterList depth-first. Both
     * lists are replaced with new LinkedLists in their original order. The children come from the
     * fixed event, which may be a different object from the input.
     */
    private HighLevelEvent CompatibilityFix(HighLevelEvent Event)
    {
        // Fix just one event
        HighLevelEvent FixEvent = _Fix_SingleEvent(Event);
        // Fix children events
        try
        {
            LinkedList<HighLevelEvent> NewEvtList = new LinkedList<HighLevelEvent>();
            for (HighLevelEvent evt : FixEvent.beforeList)
            {
                NewEvtList.add(CompatibilityFix(evt));
            } // for
            FixEvent.beforeList = NewEvtList;
            
            NewEvtList = new LinkedList<HighLevelEvent>();
            for (HighLevelEvent evt : FixEvent.afterList)
            {
                NewEvtList.add(CompatibilityFix(evt));
            } // for
            FixEvent.afterList = NewEvtList;
        }
        catch (Throwable e)
        {
            // Any failure while fixing children is passed to Misc.CascadeThrow, not counted here.
            Misc.CascadeThrow(e);
        }
        
        return FixEvent;
    }
    
    /**
     * Picks the fix-up by the first matching instanceof test, in the order written, and passes the
     * shared host state to it.
     */
    private HighLevelEvent _Fix_SingleEvent(HighLevelEvent Event)
    {
        if (Event instanceof Account_Event)
        {
            return WindowsAccount.CompatibilityFix(hostState, Event);
        } else if (Event instanceof Process_Event)
        {
            return com.zenlerex.am.asi.reports.v28.conv.object.entity.Process.CompatibilityFix(hostState, Event);
        } else if (Event instanceof Thread_Event)
        {
            return com.zenlerex.am.asi.reports.v28.conv.object.entity.Thread.CompatibilityFix(hostState, Event);
        } else if (Event instanceof InetChannel_Event)
        {
            return INetChan.CompatibilityFix(hostState, Event);
        } else if (Event instanceof File_Event)
        {
            return File.CompatibilityFix(hostState, Event);
        } else if (Event instanceof KVStore_Event)
        {
            return KVStore.CompatibilityFix(hostState, Event);
        } else if (Event instanceof Generic_Event)
        {
            return _Object.CompatibilityFix(hostState, Event);
        } else
        {
            Misc.FAIL("Compatibility fix failure, unsupported event type '%s'", Event.getClass().getSimpleName());
            // Reached only if Misc.FAIL returns, in which case CompatibilityFix would dereference
            // null.
            return null;
        }
    }
}
