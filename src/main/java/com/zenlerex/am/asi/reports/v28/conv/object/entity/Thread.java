/*
 * Converts thread identities and thread operations from the protobuf report into the ASI model,
 * and rejects thread events that cross process boundaries. ConvertFrom reads the "id" and "ts"
 * fields through _Object.ReadField, using one DataEntry from _Object.GetDataEntry, and builds a
 * ThreadIdent inside the given process. Action turns an operation kind into a ThreadCreate or
 * ThreadEnd event through Create or Destroy. CompatibilityFix runs on finished events and then
 * hands them to Entity.CompatibilityFix.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.entity;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.entity.thread.ThreadCreate;
import com.lorriren.asi.def.event.entity.thread.ThreadEnd;
import com.lorriren.asi.def.event.entity.thread.Thread_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Thread {

    public final static String LogGroup = "ASIEvent.Windows.Thread";
    /**
     * Every message from this class is logged under the "ASIEvent.Windows.Thread" group.
     */
    protected final static GroupLogger Log = new GroupLogger(LogGroup);
    
    public static ThreadIdent ConvertFrom(ProcessIdent process, pb2message.PB2ThreadIdent PB) {
        //
        // Identity
        //
        
        // ID
        _Object.DataEntry dEntry = _Object.GetDataEntry();
        // A decorated thread ID is not accepted. It is reported with FilteredEventException rather
        // than the plain failure used elsewhere in this class.
        _Object.ReadField(PB, _Object.Type.THREAD, "id", dEntry);
        if (dEntry.Decor != null) {
            Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated thread ID: %s", dEntry.Decor);
        }

        // Data is a reference, since it is compared with null below. This cast unboxes it, so a
        // null value here would throw NullPointerException.
        int TID = (int) dEntry.Data;
        
        // TS
        _Object.ReadField(PB, _Object.Type.THREAD, "ts", dEntry);
        // For the timestamp, a decoration fails only when no data came with it. A decorated
        // timestamp that has a value is logged at Fine level and still used.
        if (dEntry.Decor != null) {
            if (dEntry.Data == null) {
                Misc.FAIL("Null thread TS: #%d, Decor %s", TID, dEntry.Decor);
            } else {
                Log.Fine("Decorated thread TS: #%d, Decor %s", TID, dEntry.Decor);
            }
        }
        
        long TS = (long) dEntry.Data;
     
        return new ThreadIdent(process, TID, TS);
    }
    

    /**
     * Only kinds 1 and 3 produce an event: 1 goes to Create and 3 goes to Destroy. Every other
     * number goes to Misc.FAIL under one of four messages, and event stays null. For example, kind
     * 3 returns a ThreadEnd stamped with when's timestamp.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, ThreadIdent target, pb2message.PB2Operation op) {
        HighLevelEvent event = null;
        
        switch(op.getKind().getNumber()) {
        case 1:
            event = Create(who, when, target, op);
            break;
            
        case 2:
        case 9:
            Misc.FAIL("Inapplicable event");
            break;
            
        case 3:
            event = Destroy(who, when, target, op);            
            break;
            
        case 4:
        case 6:
        case 7:
        case 8:
            Misc.FAIL("[Unimplemented] Unreported event");
            break;
        
        case 5:
        case 10:
        case 11:
            Misc.FAIL("Undefined event");
            break;    
         
        default:
            Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
            break;
        }
        
        return event;
    }
    
    
    private static HighLevelEvent Create(EntityIdent who, TimedSeqIdent when, ThreadIdent target, pb2message.PB2Operation op) {
        // An operation that carries an ACL is reported as unimplemented before any event is built.
        if (op.hasAcl()) { //DISCUSS: Should not have an ACL
            Misc.FAIL("[Unimplemented] Should not have ACL");
        }
        Log.Fine("%s -> %s", who, target);
        
        // Only the initiator, the target thread and the timestamp are filled in. Location, options
        // and env are null, and flags are 0.
        return new ThreadCreate(who,
                null, // location
                target,
                null, // options
                null, // env
                0,    // flags
                when.getTimeStamp() );
    }

    private static HighLevelEvent Destroy(EntityIdent who, TimedSeqIdent when, ThreadIdent target, pb2message.PB2Operation op) {
        Log.Fine("%s -> %s", who, target);

        // The end event is tagged with the fixed op label "win_thread_end" and a return value of
        // 0.
        return new ThreadEnd(who,
                null,   // location
                target,
                "win_thread_end",  // op
                0,      // retval
                when.getTimeStamp() );
    }
    
    
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {       
        //
        // Cross-process thread operations are not supported
        //
        
        EntityIdent who = event.getEventSource();
        ProcessIdent whoProc = null;
        
        // The initiator's process is the source itself when the source is a process, or the
        // thread's context when the source is a thread. Any other source type fails.
        if (who instanceof ProcessIdent) {
            whoProc = (ProcessIdent) who;
        } else if (who instanceof ThreadIdent){
            whoProc = (ProcessIdent) who.getContext();
        } else {
            Misc.FAIL("Unsupported thread operation initiator '%s'", who);
        }
        
        // Only create and end events are checked. Other thread events go straight on to the
        // Entity-level fix.
        if (event instanceof ThreadCreate || event instanceof ThreadEnd) {
            ProcessIdent targetProc = (ProcessIdent) ((Thread_Event) event).target.getContext();
            // The processes are compared with equals. A thread created or ended by a different
            // process is reported as FilteredEventException.
            if (!whoProc.equals(targetProc)) {
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, 
                        "Unsupported cross-process thread operation (%s) '%s' -> '%s'", event.getClass().getSimpleName(), who, ((Thread_Event) event).target);
            }
        }
       
        return Entity.CompatibilityFix(hostState, event);
    }

    
}
