/*
 * Base for network channel events: it stores the channel identity in a public final field. Source,
 * thread, timestamp, failure code and supplementary data go to Channel_Event, but the channel
 * itself does not.
 */
package com.lorriren.asi.def.event.communication.channel.net;

import com.lorriren.asi.def.event.communication.channel.Channel_Event;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.NetChanIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

public abstract class NetChannel_Event extends Channel_Event {

	public final NetChanIdent netchannel;

	public NetChannel_Event(NetChanIdent netchannel, EntityIdent evtSrc, ThreadIdent thread, long timestamp, long failCode, String suppData) {
		super(evtSrc, thread, timestamp, failCode, suppData);
		this.netchannel = netchannel;
	}

}
