package com.lorriren.asi.def.identity;

import com.lorriren.asi.ASIUtil;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel.UDChannelEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

/**
 * This class is the representative of an established Unix Domain
 * socket channel between a local and a remote socket path.
 * 
 */
public class UDEstablishedChannel extends UDChanIdent {

    /** The remote UDS socket path. */
    private final String remotePortName;

    /** The flag to determine the direction either incoming or outgoing. */
    private final boolean incoming;

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * Constructor. Create a <code>UDEstablishedChannel</code> object.
     * 
     * @param context the context it lies in
     * @param selfPortName local UD socket path
     * @param remotePortName remote UD socket path
     * @param incoming true if call is issued from local socket call from remote as in accept
     * @param type the communication type
     */
    public UDEstablishedChannel(Identifier context, String selfPortName, String remotePortName,
            boolean incoming, int type) {
        super(context, selfPortName, type);
        this.remotePortName = remotePortName;
        this.incoming = incoming;
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {

        // Same steps as the parent, but the node starts as SOCK_ESTABLISHED and the channel flag
        // is true.
        SocketChannelNode sockChNode = new SocketChannelNode(this,
                SocketChannelNode.ChannelState.SOCK_ESTABLISHED);
        ObjectState objState = new ObjectState(this, sockChNode);
        // add new object state to host state
        hostState.registerState(this, objState);

        // add new specific channel state to host state
        long timestamp = cause.getTimestamp();
        ChannelState chState = new ChannelState(sockChNode, timestamp, true);
        hostState.registerState(this, chState); // register channel state

        // determine direction of this newly established
        // channel for trie data structure
        if (incoming) {
            HostState.insertToTrie(this.genTuple(), chState);
        } else {
            HostState.insertOutChannel(chState);
        }
    }

    @Override
    public void changeACL(HostState hostState, AccessControlList acl, ACLOperation op) {
        // This assumes the node was registered earlier and is a SocketChannelNode. The delta is
        // applied in place to the node's own ACL.
        _ObjectNode objNode = hostState.getObjectNode(this);
        SocketChannelNode sockChNode = (SocketChannelNode) objNode;
        AccessControlList currACL = sockChNode.getACL();
        currACL.applyDelta(acl, op);
    }

    @Override
    public _BaseEdge genChannelCreateEdge(_ObjectNode srcNode, _ObjectNode trgNode,
            long timeStamp, long seq, long tid) {
        UDChannelEventEdge udChEdge = new UDChannelEventEdge(srcNode, trgNode,
                timeStamp, seq, tid);
        // set edge properties for state serilization
        udChEdge.setIncoming(this.incoming);
        udChEdge.setRemotePortName(this.remotePortName);
        // portName can be changed by transcend, so the edge records the local path in effect when
        // it is built.
        udChEdge.setSelfPortName(this.portName);
        return udChEdge;
    }

    @Override
    public void transcend(HostState hostState, PathNameAddress newLocalPath, HighLevelEvent cause) {
        // Only the local path changes. The remote path and the direction are final.
        this.portName = newLocalPath.getName();
    }

    @Override
    public void serialize(PropertyMap map) {
        super.serialize(map);
        map.setProperty(Property.REMOTE_UD_PATH, this.remotePortName);
        map.setProperty(Property.IS_INCOMING, this.incoming);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorriren.asi.def.identity.ObjectIdent#buildNode(com.lorriren.asi.def.graph.
     * PropertyMap)
     */
    @Override
    public _ObjectNode buildNode(PropertyMap property) {
        SocketChannelNode chNode = new SocketChannelNode(this,
                SocketChannelNode.ChannelState.SOCK_ESTABLISHED);
        return chNode;
    }

    @Override
    public String[] genTuple() {
        // Outgoing gives {"UD", self, remote}. Incoming swaps the two paths. For example, incoming
        // self "/b" with remote "/a" gives {"UD","/a","/b"}, the same tuple as outgoing self "/a"
        // with remote "/b".
        String[] tuple = new String[3];
        tuple[0] = "UD";
        tuple[1] = portName;
        tuple[2] = remotePortName;
        if (incoming) {
            ASIUtil.swap(tuple, 1, 2);
        }
        return tuple;
    }

    @Override
    public String toString() {
        // The text is always local->remote, whatever the direction.
        return portName + "->" + remotePortName;
    }

}
