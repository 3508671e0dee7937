/*
 * Base for reporters: subclasses turn a channel-creation event into a payload and pass it to send,
 * which forwards it through this instance's own RTHTTPClient.
 */
package com.lorriren.asi.event.rt;

import com.google.protobuf.ByteString;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelCreate;
import com.lorriren.asi.event.state.HostState;

public abstract class RealTimeReporter {

    RTHTTPClient client = new RTHTTPClient();
    public abstract void report(InetChannelCreate cc, HostState hostState, long timestamp, long tid);

    public void send(ByteString val) {
        client.send(val);
    }
}
