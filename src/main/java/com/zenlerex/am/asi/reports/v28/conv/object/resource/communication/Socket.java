/*
 * Placeholder for socket conversion. Converting a socket or acting on one is reported as
 * unimplemented, and only the compatibility hook does work, passing events up to Communication.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Socket {
    
    /**
     * Every call reaches Misc.FAIL, so no SocketIdent is ever built here.
     */
    public static SocketIdent ConvertFrom(HostIdent host, pb2message.PB2SocketIdent PB) {
        Misc.FAIL("Unimplemented feature");
        return null;
    }
    

    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, SocketIdent target, pb2message.PB2Operation op) {
        Misc.FAIL("Unimplemented feature");
        return null;
    }
    

    /**
     * Socket events, if any existed, would go through the communication-level chain unchanged.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // No changes
        return Communication.CompatibilityFix(hostState, event);
    }
    
}
