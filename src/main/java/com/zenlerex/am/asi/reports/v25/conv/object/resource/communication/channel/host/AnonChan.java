/*
 * Builds an anonymous host channel identity from the numeric id in its protobuf message, reading
 * the field through _Object's field reader. HostChan selects it when the anon sub-message is
 * present, and its CompatibilityFix climbs through HostChan and the rest of the converter chain.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.host;

import static com.zenlerex.am.asi.reports.v25.conv.object._Object.GetDataEntry;
import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor.FilteredEventException;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2AnonChannelIdent;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.AnonChanIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class AnonChan {

	
	public static AnonChanIdent ConvertFrom (HostIdent host,PB2AnonChannelIdent PB) 
	{
		_Object.DataEntry dEntry = GetDataEntry();
		// ReadField fills dEntry with the value of field "id"; a non-null Decor means the value
		// came back decorated, and FAIL is then called with FilteredEventException.
		_Object.ReadField(PB,_Object.Type.ANONCHANNEL,"id",dEntry);
		
		if( dEntry.Decor != null )
			FAIL(FilteredEventException.class,"Decorated DataID: %s",dEntry.Decor); 
		
		// The cast unboxes into a long, so Data must be a non-null Long here.
		long ID	= (Long)dEntry.Data;
		return new AnonChanIdent(host,ID);
	}
	
	public static HighLevelEvent Action (EntityIdent who,
			TimedSeqIdent when, AnonChanIdent target, PB2Action what) 
	{
		FAIL("Unimplemented feature");
		return null;
	}

	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return HostChan.CompatibilityFix(hostState,event);
	}
	

}
