/*
 * Base for internet channel events: it keeps the channel typed as INetChanIdent for
 * internet-specific calls, and also passes the same object up as a network channel.
 */
package com.lorriren.asi.def.event.communication.channel.net;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class InetChannel_Event extends NetChannel_Event {

	public final INetChanIdent inetchannel;

	public InetChannel_Event(INetChanIdent inetchannel, EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
		super(inetchannel, evtSrc, thread, timestamp, failCode, suppData);
		this.inetchannel = inetchannel;
	}

}
