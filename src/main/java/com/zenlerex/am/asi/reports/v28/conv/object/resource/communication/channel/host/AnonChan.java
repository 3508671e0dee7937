/*
 * Builds an anonymous-channel identity on a host from the numeric "id" field of its protobuf
 * message. Actions on such channels are reported as unimplemented, and compatibility fixing is
 * passed up to HostChan.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.host;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class AnonChan {

    public static AnonChanIdent ConvertFrom(HostIdent host, pb2message.PB2AnonChannelIdent PB) {
        // ID
        _Object.DataEntry dEntry = _Object.GetDataEntry();
        // The field is read into a fresh DataEntry from _Object.GetDataEntry. Any decoration on
        // the ID rejects the event with FilteredEventException.
        _Object.ReadField(PB, _Object.Type.ANONCHANNEL, "id", dEntry);
        if (dEntry.Decor != null) {
            Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated DataID: %s", dEntry.Decor);
        }
        
       // Data is unboxed to long. The resulting identity holds only the host and this ID.
       long ID = (long) dEntry.Data;
       return new AnonChanIdent(host, ID);
    }
    

    /**
     * Every action on an anonymous channel reaches Misc.FAIL, and null is returned if that call
     * returns.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, AnonChanIdent target, pb2message.PB2Operation op) {
        Misc.FAIL("Unimplemented feature");
        return null;
    }
    

    /**
     * No changes are made at this level; the event moves on through HostChan and then the
     * channel-level chain.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // No changes
        return HostChan.CompatibilityFix(hostState, event);
    }
    
}
