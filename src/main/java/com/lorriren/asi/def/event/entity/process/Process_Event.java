/*
 * Base for process events. It fixes the target process once at construction and passes the source,
 * thread, timestamp, failure code and supplementary data up to Entity_Event.
 */
package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.entity.Entity_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class Process_Event extends Entity_Event {

    public final ProcessIdent target;
    
    public Process_Event(ProcessIdent target, 
            EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode,
	    String suppData) {
        super(evtSrc, thread, timestamp, failCode, suppData);
        this.target = target;
    }
}
