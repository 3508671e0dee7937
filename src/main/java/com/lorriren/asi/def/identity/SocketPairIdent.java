/*
 * Channel identity for a socket pair that ties it into the host state and the graph.
 * registerObject creates its node and object state. ctrlDescriptorAlias then attaches a descriptor
 * in the calling process and adds a reference, and it depends on that earlier registration because
 * it looks up the object state. The edge and node factories return socket-pair types.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.event.alias.descriptor.SocketPairDescCloseEventEdge;
import com.lorriren.asi.def.graph.edge.event.resource.communication.host.socketpair.SocketPairEventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.resource.communication.SocketPairNode;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

public class SocketPairIdent extends AnonChanIdent{

    /**
     * The port ID goes unchanged to AnonChanIdent.
     */
    public SocketPairIdent(Identifier context, long portID) {
        super(context, portID);
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc ,HighLevelEvent cause) {
        // The node is built from this identity alone; evtSrc and cause are not used.
        SocketPairNode sockNode = new SocketPairNode(this);
        ObjectState objState = new ObjectState(this, sockNode);
        hostState.registerState(this, objState);
    }

    @Override
    public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtSrc, DescriptorAlias desc, AddressAlias refer) {
        // create a descriptor state and add a reference to this object
        DescriptorState descState = new DescriptorState(this,null,false);
        ProcessState pState = hostState.getProcessState(evtSrc);
        ProcessIdent srcProc = pState.getProcIdent();
        
        // The descriptor enters the process table before the object records the reference, so both
        // sides name the same alias.
        pState.addDescriptorState(desc, descState);
        ObjectState objState = hostState.getObjectState(this);
        objState.addReference(srcProc, desc);
    }

    @Override
    public _BaseEdge genObjectOpenEdge(_ObjectNode srcNode, _ObjectNode trgNode, long timeStamp, long seq, long tid)
    {
        // Opening yields a SocketPairEventEdge carrying the given nodes, timestamp, sequence and
        // thread ID.
        SocketPairEventEdge spEdge = new SocketPairEventEdge(srcNode, trgNode, timeStamp, seq, tid);
        return spEdge;
    }
    
    @Override
    public _BaseEdge genDescriptorCloseEdge (DescriptorAlias desc, 
                            _ObjectNode srcNode, _ObjectNode trgNode,
                            long timeStamp, long seq, long tid)
    {
        // Every descriptor gets the same kind of close edge, because the desc argument is not
        // read.
        SocketPairDescCloseEventEdge closeEdge = new SocketPairDescCloseEventEdge (srcNode, trgNode,timeStamp, seq, tid);
        return closeEdge;
    }
    
    @Override
    public _ObjectNode buildNode(PropertyMap property) {
         // The property map is not read, so the rebuilt node is the same as the one registerObject
         // creates.
         SocketPairNode spNode = new SocketPairNode(this);

        return spNode;
    }
    
}
