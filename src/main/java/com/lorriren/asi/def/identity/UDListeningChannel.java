package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel.UDChannelBindEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

/**
 * This class represents the identity of a listening Unix Domain socket channel.
 */
public class UDListeningChannel extends UDChanIdent {

    /**
     * Constructor. Create a <code>UDListeningChannel</code> object.
     * 
     * @param context the context it lies in
     * @param selfPortName local UD socket path
     * @param type the communication type
     */
    public UDListeningChannel(Identifier context, String selfPortName, int type) {
        super(context, selfPortName, type);
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        // The node starts as SOCK_LISTENING with the channel flag false. Unlike an established
        // channel, it is not added to the trie or the out-channel list.
        SocketChannelNode sockChNode = new SocketChannelNode(this,
                SocketChannelNode.ChannelState.SOCK_LISTENING);
        ObjectState objState = new ObjectState(this, sockChNode);
        // add new object state to host state
        hostState.registerState(this, objState);

        // add new specific channel state to host state
        long timestamp = cause.getTimestamp();
        ChannelState chState = new ChannelState(sockChNode, timestamp, false);
        hostState.registerState(this, chState); // register channel state
    }

    @Override
    public _BaseEdge genChannelCreateEdge(_ObjectNode srcNode, _ObjectNode trgNode,
            long timeStamp, long seq, long tid) {
        UDChannelBindEventEdge uchBindEdge = new UDChannelBindEventEdge(srcNode,
                trgNode, timeStamp, seq, tid);
        // A bind edge carries only the local path, since a listening channel has no remote path.
        uchBindEdge.setPortName(this.portName);
        return uchBindEdge;
    }

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        // This is always true for this class. It is written after the parent's properties,
        // including CONN_TYPE.
        map.setProperty(Property.IS_LISTENING, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorriren.asi.def.identity.UDChanIdent#buildNode(com.lorriren.asi.def.graph.
     * PropertyMap)
     */
    @Override
    public _ObjectNode buildNode(PropertyMap property) {
        // The property map is ignored. The node always starts as SOCK_LISTENING, the same as in
        // registerObject.
        SocketChannelNode chNode = new SocketChannelNode(this,
                SocketChannelNode.ChannelState.SOCK_LISTENING);
        return chNode;
    }
}
