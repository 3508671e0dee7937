/*
 * Models creating a Unix-domain channel tied to a socket. The constructor queues an ObjectCreate
 * for the channel and two ObjectUpdate binds that link the socket and channel in both directions.
 * When a list is given, it also queues an ACL assignment. checkError inspects HostState for a
 * process source and, if the base descriptor does not refer to a UD socket, prepends synthetic
 * socket events. generateGraph reads that same descriptor state to link the socket's existing
 * channel to the new one when both descriptors are set. It always adds a pair of create edges
 * between the process and the channel.
 */
package com.lorriren.asi.def.event.communication.channel.host;

import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.event.ObjectUpdate;
import com.lorriren.asi.def.event.alias.DescriptorResourceUpdate;
import com.lorriren.asi.def.event.communication.socket.UDSocketCreate;
import com.lorriren.asi.def.event.communication.socket.UDSocketOpen;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDChanIdent;
import com.lorriren.asi.def.identity.UDListeningChannel;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

public class UDChannelCreate extends UDChannel_Event {
    /**
     * Descriptor the process already holds for the socket; both checkError and generateGraph look
     * it up in the process's descriptor states.
     */
    RegularDescriptor   baseDesc;
    /**
     * Descriptor for the new channel. When it is non-null, checkError also queues a bind update
     * and generateGraph adds a derived edge.
     */
    RegularDescriptor   newDesc;
    /**
     * Socket bound to the channel, also reused as the identity in any synthetic socket create and
     * open events.
     */
    UDSocketIdent       socket;
    /**
     * The channel being created; checkError copies its name and connection type into a listening
     * channel.
     */
    UDChanIdent         channel;


    public UDChannelCreate( EntityIdent src, 
                            ThreadIdent thread,
                            UDChanIdent target, 
                            UDSocketIdent   socket, 
                            RegularDescriptor baseDesc, 
                            RegularDescriptor newDesc, 
                            AccessControlList list,
                            String suppData, 
                            long failCode, 
                            long timestamp) {

        super(src, thread, timestamp, failCode, suppData);
        
        this.baseDesc = baseDesc;
        this.newDesc = newDesc;
        this.socket = socket;
        this.channel = target;

        // Socket and channel are bound by two one-directional ObjectUpdates, queued after the
        // create with the socket side first.
        ObjectCreate objCrt = new ObjectCreate(this, target);
        ObjectUpdate channelBind = new ObjectUpdate(this, target, socket);
        ObjectUpdate socketBind = new ObjectUpdate(this, socket, target);
        this.addUpdateEvents(objCrt, socketBind, channelBind);

        // Without a list no ACL event is queued, leaving the channel with only the create and bind
        // updates.
        if (list != null) {
            CtrlAccessControl ctrlACL = new CtrlAccessControl(this, target, list, ACLOperation.ACL_ASSIGN);
            this.addUpdateEvent(ctrlACL);
        }
    }

    /**
     * Only process sources are checked, so any other source always returns NO_ERROR. When baseDesc
     * is unknown, refers to nothing, or refers to something other than a UDSocketIdent, socket
     * create and open events are inserted in front of this event. They carry fail code 0, this
     * event's timestamp and LINUX_RW rights, and the result is ERROR_FIXED.
     */
    @Override
    public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
        if (evtSrc instanceof ProcessIdent) {
            ProcessIdent src = (ProcessIdent) evtSrc;
            ProcessState procState = hostState.getProcessState(src);
            // A null result here is one of the three conditions that trigger the repair below.
            DescriptorState descState = procState.getDescriptorState(baseDesc);
            if (descState == null || (descState.getReferencedObject() == null) 
                    || !(descState.getReferencedObject() instanceof UDSocketIdent)) {
                // insert errorfree events
                UDSocketCreate socketCreate = new UDSocketCreate(src, this.thread, socket, "socket", 0L, timeStamp.getTimeStamp());
                UDSocketOpen socketOpen     = new UDSocketOpen(src, this.thread, socket,  baseDesc, AccessRightSet.LINUX_RW,  "socket", 0L, timeStamp.getTimeStamp());

                this.addBeforeEventsFront(socketCreate, socketOpen);
                // baseDesc is re-pointed at a listening channel through a bind-labelled
                // DescriptorResourceUpdate only when a new descriptor is present.
                if (newDesc != null) {
                    // The listening channel takes the new channel's name and connection type and
                    // is built with the same process source.
                    UDChanIdent baseChannel = new UDListeningChannel(src, channel.getName(), channel.getConnectionType());
                    DescriptorResourceUpdate descUpdate = new DescriptorResourceUpdate(src, this.thread, baseDesc, baseChannel, "bind", 0L, timeStamp.getTimeStamp());
                    this.addBeforeEventsFront(descUpdate);
                }
                errorStatus = ErrorStatus.ERROR_FIXED;
            }
        }
        return errorStatus;
    }

    
    
    @Override
    public void generateGraph(HostState hostState) {
        
        // The source is cast to ProcessNode, so this method requires a process source, whereas
        // checkError accepts any source.
        ProcessNode pNode = (ProcessNode) this.evtSrc.getNode(hostState);
        _ObjectNode channelNode = channel.getNode(hostState);
        // Timestamp and thread id are read once and shared by every edge from this event, while
        // getSeq is called again for each edge.
        long timestamp = this.timeStamp.getTimeStamp();
        long tid = this.getSrcThreadId();
        
        
        // For example, with baseDesc and newDesc both set, three edges are added: the derived edge
        // and the two create edges. With either descriptor null, only the two create edges are
        // added.
        if (this.baseDesc != null && newDesc != null) {
            ProcessState procState = hostState.getProcessState(pNode.getObject());
            // The cast expects baseDesc's state to reference a UDSocketIdent, the same condition
            // checkError tests; if it does not, the lookup or the cast fails.
            UDSocketIdent   sockIdent = (UDSocketIdent) procState.getDescriptorState(baseDesc).getReferencedObject();
            UDChanIdent baseChannel = sockIdent.getChannel();

            // The derived edge runs from the node of the channel the socket already holds to the
            // new channel node, and is built by that base channel's own generator.
            _BaseEdge derivedEdge = baseChannel.genChannelDerivedEdge(
                                                    baseChannel.getNode(hostState),
                                                    channelNode, 
                                                    timestamp, 
                                                    hostState.getSeq(), 
                                                    tid);
            hostState.addEdge(derivedEdge);
        }
        
        //-----------------------------  Channel Create   -----------------------------------
        // Channel Create
        _BaseEdge udchEdgeIn = channel.genChannelCreateEdge(
                                        pNode,
                                        channelNode, 
                                        timestamp,
                                        hostState.getSeq(),
                                        tid);
        // Channel Create
        _BaseEdge udchEdgeOut = channel.genChannelCreateEdge(
                                        channelNode, 
                                        pNode, 
                                        timestamp,
                                        hostState.getSeq(),
                                        tid);
        // The create is recorded in both directions: one edge from process to channel and one from
        // channel to process.
        hostState.addEdge(udchEdgeIn);
        hostState.addEdge(udchEdgeOut);
    }

}
