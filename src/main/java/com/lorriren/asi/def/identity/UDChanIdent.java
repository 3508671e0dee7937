package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel.UDChannelDerivedEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

/**
 * This class represents the identity of an Unix Domain Socket
 * to be more specific, this is a SocketChannel identity. This
 * class is the representative of a class hierarchy including all
 * flavors of Unix Domain socket channel identity.
 */
public class UDChanIdent extends NameChanIdent {

    /** The communication type of Unix Domain Socket, SOCK_STREAM, SOCK_DGRAM etc. */
    private int type;

    /**
     * Constructor.
     *
     * @param context the context it lies in
     * @param selfPortName local UD socket path
     * @param type the communication type
     */
    public UDChanIdent(Identifier context, String selfPortName, int type) {
        // The context and local path go to the parent; type is kept here and written out by
        // serialize.
        super(context, selfPortName);
        this.type = type;
    }
    
    /**
     * Overridden method of {@link java.lang.Object}. Necessary for placing 
     * this <code>UDChanIdent</code> object as key into dictionary.
     *
     * @return true on equality, false otherwise 
     */
    @Override
    public boolean equals(Object obj) {
        // Equality and hashing both come from the parent's helpers, so they stay consistent with
        // each other. type is not compared here, so this class adds no term to equality.
        return super._equals(obj);
    }
    
    @Override
    public int hashCode() {
        return super._hashCode();
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, 
        HighLevelEvent cause) {
        // A plain channel starts as SOCK_CREATED. Its object state is registered before its
        // channel state.
        SocketChannelNode sockChNode = new SocketChannelNode(this,
                SocketChannelNode.ChannelState.SOCK_CREATED);
        ObjectState objState = new ObjectState(this, sockChNode);
        // add new object state to host state
        hostState.registerState(this, objState);

        // add new specific channel state to host state
        long timestamp = cause.getTimestamp();
        // The flag is false here and in UDListeningChannel, but true in UDEstablishedChannel.
        ChannelState chState = new ChannelState(sockChNode, timestamp, false);
        hostState.registerState(this, chState);
    }

    @Override
    public void updateStatus(HostState hostState, EntityIdent evtSrc, 
        ObjectIdent state) {
        // The state must be a SocketIdent, because the cast below relies on it.
        Misc.ASSERT(state instanceof SocketIdent);
        SocketIdent socket = (SocketIdent) state;
        hostState.addSocketIdent(this, socket);
    }
    
    public int getConnectionType() {
        return this.type;
    }
    
    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        map.setProperty(Property.CONN_TYPE, this.type);
    }
    
    /* (non-Javadoc)
     * @see com.lorriren.asi.def.identity.ObjectIdent#buildNode(com.lorriren.asi.def.graph.PropertyMap)
     */
    @Override
    public _ObjectNode buildNode(PropertyMap property) {
        // The property map is ignored. The node always starts as SOCK_CREATED, the same as in
        // registerObject.
        SocketChannelNode chNode = new SocketChannelNode(this, 
            SocketChannelNode.ChannelState.SOCK_CREATED);
        return chNode;
    }
    
    
    /* (non-Javadoc)
     * @see com.lorriren.asi.def.identity.ChannelIdent#genChannelDerivedEdge(com.lorriren.asi.def.graph.node._ObjectNode, com.lorriren.asi.def.graph.node._ObjectNode, long, long, long)
     */
    @Override
    public _BaseEdge genChannelDerivedEdge(_ObjectNode srcNode,
            _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        // Derived edges of every UD channel flavor use the UD-specific edge type.
        UDChannelDerivedEventEdge edge = new UDChannelDerivedEventEdge(srcNode, trgNode, timeStamp,
            seq, tid);
        return edge;
    }
}
