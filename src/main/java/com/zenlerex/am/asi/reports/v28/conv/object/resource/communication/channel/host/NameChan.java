/*
 * Builds a named-channel identity on a host from the "pathname" field of its protobuf message.
 * Actions on named channels are reported as unimplemented, and compatibility fixing is forwarded
 * to HostChan.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.host;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChan {
    
    public static NameChanIdent ConvertFrom(HostIdent host, pb2message.PB2NameChannelIdent PB) {
        // Path name
        _Object.DataEntry dEntry = _Object.GetDataEntry();
        // The path name is read into a fresh DataEntry. Any decoration rejects the event with
        // FilteredEventException, and the path is not used.
        _Object.ReadField(PB, _Object.Type.NAMECHANNEL, "pathname", dEntry);
        if (dEntry.Decor != null) {
            Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated DataID: %s", dEntry.Decor);
        }
        
        // Data is cast to String and used as the channel's identity together with the host.
        String PathName = (String) dEntry.Data;
        return new NameChanIdent(host, PathName);
    }

    
    /**
     * Every named-channel action reaches Misc.FAIL, and null is returned if that call returns.
     */
    public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, NameChanIdent target, pb2message.PB2Operation op) {
        Misc.FAIL("Unimplemented feature");
        return null;
    }
    
    
    /**
     * The event is forwarded unchanged up the host-channel chain.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // No changes
        return HostChan.CompatibilityFix(hostState, event);
    }

}
