/*
 * Builds a named host channel identity from the path name in its protobuf message, using the same
 * _Object field reader as AnonChan. HostChan selects it when the name sub-message is present, and
 * its CompatibilityFix goes back through HostChan toward _Object.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.host;

import static com.zenlerex.am.asi.reports.v25.conv.object._Object.GetDataEntry;
import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor.FilteredEventException;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2NameChannelIdent;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameChanIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class NameChan {
	
	public static NameChanIdent ConvertFrom (HostIdent host,PB2NameChannelIdent PB) 
	{
		_Object.DataEntry dEntry = GetDataEntry();
		// The "pathname" field is read as a NAMECHANNEL value; a decorated result calls FAIL with
		// FilteredEventException instead of building an identity.
		_Object.ReadField(PB,_Object.Type.NAMECHANNEL,"pathname",dEntry);
		
		if( dEntry.Decor != null )
			FAIL(FilteredEventException.class,"Decorated DataID: %s",dEntry.Decor); 
		
		// The host passed down from the resource level is attached to the identity together with
		// the path name.
		String PathName = (String)dEntry.Data;
		return new NameChanIdent(host,PathName);
	}
	
	public static HighLevelEvent Action (EntityIdent who,
			TimedSeqIdent when, NameChanIdent target, PB2Action what) 
	{
		FAIL("Unimplemented feature");
		return null;
	}
	


	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return HostChan.CompatibilityFix(hostState,event);
	}
	
}
