/*
 * Converts a protobuf resource message into a host-scoped resource identity, and turns an action
 * on such an identity into a high-level event, by handing both to the storage or communication
 * converter. ConvertFrom chooses by which sub-message is present, while Action chooses by the
 * runtime type of the identity, so the two branches must stay paired. CompatibilityFix is the top
 * of the chain that the communication-side converters climb to reach _Object.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource;

import static com.zenlerex.am.zwutils.Misc.Misc.FAIL;

import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.Communication;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.storage.Storage;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Action;
import com.zenlerex.am.asi.reports.v25.pb2message.PB2Resource;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ResourceIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Resource {

	public static ResourceIdent ConvertFrom (HostIdent host,PB2Resource PB) 
	{
		ResourceIdent retIdent 	= null;
		
		// Storage is tested first, so a message carrying both sub-messages is treated as storage;
		// with neither, FAIL is called and, if it returns, null is returned.
		if( PB.hasStorage() ) 				retIdent 	= Storage.ConvertFrom(host,PB.getStorage());
		else if( PB.hasCommunication()) 	retIdent 	= Communication.ConvertFrom(host,PB.getCommunication());
		else 
			FAIL("Unrecognized resource: %s",PB);
		
		return retIdent;
	}
	
	public static HighLevelEvent Action (
			EntityIdent who, TimedSeqIdent when, ResourceIdent target,
			PB2Action what) 
	{
		HighLevelEvent event = null;
		
		// A null target matches neither instanceof test and falls to the FAIL branch.
		if( target instanceof StorageIdent )
			event	= Storage.Action(who,when,(StorageIdent)target,what);
		
		else if( target instanceof CommIdent)
			event	= Communication.Action(who,when,(CommIdent)target,what);
		
		else 
			FAIL("Action for unrecognized resource: %s",target);
		
		return event;
	}
	
	public static HighLevelEvent CompatibilityFix (HostState hostState, HighLevelEvent event) {
		return _Object.CompatibilityFix(hostState,event);
	}
}
