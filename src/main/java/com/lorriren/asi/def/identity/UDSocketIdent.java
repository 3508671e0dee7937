/*
 * Socket identity for a Unix Domain socket that gets its graph node and its lifetime from a linked
 * UDChanIdent. The socket registers its own UDSocketNode when created, and is linked to its
 * channel when updateStatus receives that channel, which mirrors UDChanIdent.updateStatus
 * recording this socket in the host state. getNode then resolves through the channel's object
 * state, not the socket's own. On removal the socket is dropped from the host's socket-to-channel
 * record, and a channel delete event may be queued after the current event.
 */
package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.communication.channel.host.NameChannelDelete;
import com.lorriren.asi.def.event.communication.socket.UDSocketDelete;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.SocketDescCloseEventEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.host.udchannel.UDChannelEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.socket.UDSocketNode;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

public class UDSocketIdent extends SocketIdent {

    /**
     * Stays null until set or updateStatus links a channel; getNode, removeObject and
     * genTuple-style consumers of the channel all read this field.
     */
    UDChanIdent udChannel = null;

    public UDSocketIdent(Identifier context) {
        super(context);
    }

    public UDChanIdent getChannel() {
        return this.udChannel;
    }

    public void set(UDChanIdent udChannel) {
        this.udChannel = udChannel;
    }

    @Override
    public _ObjectNode getNode(HostState hostState) {
        // The node reported for this socket is the channel's node, so callers attach edges to the
        // channel rather than to the UDSocketNode registered below.
        ObjectState objState = hostState.getObjectState(udChannel);
        // A channel that has not been registered in this host state has no object state, and the
        // caller gets null instead of a node.
        if (objState == null) {
            return null;
        }
        return objState.getObjectNode();
    }

    @Override
    public String toString() {
        return "UDSocket";
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc,
            HighLevelEvent cause) {
        // Registered under this socket identity itself, which is the object state that
        // ctrlDescriptorAlias later looks up to add descriptor references.
        UDSocketNode sockNode = new UDSocketNode(this);
        ObjectState objState = new ObjectState(this, sockNode);
        hostState.registerState(this, objState); // register object state
    }

    @Override
    public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        // Base removal runs first, before the socket is unlinked from its channel.
        super.removeObject(hostState, evtSrc, cause);
        // Only when the host state reports true for unlinking this socket from its channel is a
        // NameChannelDelete for that channel built from the cause's thread, supplemental data,
        // fail code and timestamp.
        if (hostState.removeSocketIdent(udChannel, this)) {
            String suppData = cause.getSupplementalData();
            long failCode = cause.getFailCode();
            long timestamp = cause.getTimestamp();
            NameChannelDelete channelDel = new NameChannelDelete(evtSrc,
                    cause.getSrcThread(), udChannel, suppData, failCode, timestamp);
            // Queued at the front of the cause's after-events, so the channel deletion is handled
            // ahead of any follow-up events already queued.
            cause.addAfterEventFront(channelDel);
        }
    }

    @Override
    public void updateStatus(HostState hostState, EntityIdent evtSrc,
            ObjectIdent state) {
        // Watch for casting
        Misc.ASSERT(state instanceof UDChanIdent, "State type mismatch");
        // Replaces any earlier channel link; a non-channel state is rejected by the assertion
        // above.
        this.udChannel = (UDChanIdent) state;
    }

    @Override
    public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtSrc,
            DescriptorAlias desc, AddressAlias refer) {
        // Assumes the source process already has a process state here; a missing one makes the
        // next line throw.
        ProcessState pState = hostState.getProcessState(evtSrc);
        ProcessIdent srcProc = pState.getProcIdent();
        // Each aliasing call adds a new descriptor state in the process and a reference on this
        // socket's object state, so registerObject must have run first or objState is null.
        DescriptorState dState = new DescriptorState(this);
        pState.addDescriptorState(desc, dState);
        ObjectState objState = hostState.getObjectState(this);
        objState.addReference(srcProc, desc);
    }

    @Override
    public HighLevelEvent generateDeleteEvent(EntityIdent evtSrc,
            HighLevelEvent cause) {
        String suppData = cause.getSupplementalData();
        long failCode = cause.getFailCode();
        long timestamp = cause.getTimestamp();
        // The delete event copies the thread, supplemental data, fail code and timestamp of the
        // cause and names this socket as its object.
        UDSocketDelete sockDel = new UDSocketDelete(evtSrc, cause.getSrcThread(),
                this, suppData, failCode, timestamp);
        return sockDel;
    }

    /* (non-Javadoc)
     * @see com.lorriren.asi.def.identity.SocketIdent#genObjectOpenEdge(com.lorriren.asi.def.graph.node._ObjectNode, com.lorriren.asi.def.graph.node._ObjectNode, long, long, long)
     */
    @Override
    public _BaseEdge genObjectOpenEdge(_ObjectNode srcNode, _ObjectNode trgNode,
            long timeStamp, long seq, long tid) {
        UDChannelEventEdge udEdge = new UDChannelEventEdge(srcNode, trgNode,
                timeStamp, seq, tid);
        return udEdge;
    }

    /* (non-Javadoc)
     * @see com.lorriren.asi.def.identity.SocketIdent#genDescriptorCloseEdge(com.lorriren.asi.def.identity.DescriptorAlias, com.lorriren.asi.def.graph.node._ObjectNode, com.lorriren.asi.def.graph.node._ObjectNode, long, long, long)
     */
    @Override
    public _BaseEdge genDescriptorCloseEdge(DescriptorAlias desc,
            _ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        SocketDescCloseEventEdge closeEdge = new SocketDescCloseEventEdge(srcNode,
                trgNode, timeStamp, seq, tid);
        return closeEdge;
    }

    /* (non-Javadoc)
     * @see com.lorriren.asi.def.identity.SocketIdent#genDescriptorPropertyEdge(com.lorriren.asi.def.graph.node._ObjectNode, com.lorriren.asi.def.graph.node._ObjectNode, long, long, long)
     */
    @Override
    public _BaseEdge genDescriptorPropertyEdge(_ObjectNode srcNode,
            _ObjectNode trgNode, long timeStamp, long seq, long tid) {
        // No property edge is produced for this socket type; callers receive null.
        return null;
    }

    @Override
    public _BaseEdge genDescriptorCloneEdge(_ObjectNode srcNode,
            _ObjectNode trgNode, HighLevelEvent cause, long seq) {
        // No clone edge is produced for this socket type; callers receive null.
        return null;
    }
}
