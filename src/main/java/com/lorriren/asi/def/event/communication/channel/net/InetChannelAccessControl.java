/*
 * Records a change to an internet channel's access control list. The constructor wraps the list
 * and operation in a CtrlAccessControl update. Error checking is inherited.
 */
package com.lorriren.asi.def.event.communication.channel.net;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

public class InetChannelAccessControl extends InetChannel_Event {

	public InetChannelAccessControl(EntityIdent src, ThreadIdent thread, 
			INetChanIdent target, AccessControlList acl,
            ACLOperation op,  String suppData,
            long failCode, long timestamp) {
        super(target, src, thread, timestamp, failCode, suppData);
        CtrlAccessControl ctrlACL = new CtrlAccessControl(this, target, acl, op);
		addUpdateEvent(ctrlACL);
	}

	/**
	 * Defines object specific graph updates.
	 * 
	 * @param hostState
	 *            - host model
	 */
	@Override
	public void generateGraph(HostState hostState) {
		// Graph generation is not available for this event; any call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
