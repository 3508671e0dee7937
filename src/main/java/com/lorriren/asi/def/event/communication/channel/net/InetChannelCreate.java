/*
 * Models the creation of an internet channel in the host model. The constructor queues an object
 * creation, the socket and channel bindings and an optional ACL assignment. On Linux, checkError
 * fills in missing socket history by inserting synthetic socket, open, bind and descriptor-delete
 * events ahead of this one. On Windows it drops a channel that is already registered. In real-time
 * mode it only reports established TCP channels. generateGraph adds creation edges in both
 * directions between process and channel. On Linux it also adds a derived edge from the listening
 * channel to the new one when both descriptors are set.
 */
package com.lorriren.asi.def.event.communication.channel.net;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.CtrlAccessControl;
import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.ObjectCreate;
import com.lorriren.asi.def.event.ObjectUpdate;
import com.lorriren.asi.def.event.alias.DescriptorDelete;
import com.lorriren.asi.def.event.alias.DescriptorResourceUpdate;
import com.lorriren.asi.def.event.communication.socket.InetSocketCreate;
import com.lorriren.asi.def.event.communication.socket.InetSocketOpen;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.INetListeningChannel;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.Map;
import java.util.Set;

public class InetChannelCreate extends InetChannel_Event {

    /**
     * The source process's descriptor that checkError and generateGraph look up in its descriptor
     * table.
     */
    protected final RegularDescriptor baseDesc;
	/**
	 * When non-null, checkError treats baseDesc as the descriptor of a listening socket, and
	 * generateGraph adds a derived edge on Linux.
	 */
	protected final RegularDescriptor newDesc;
	protected final INetSocketIdent socket;
	protected final String suppData;
	public final boolean incoming;
	/**
	 * Holds the same reference as the inherited inetchannel field.
	 */
	private INetChanIdent inetChannelIdent;
	
	public RegularDescriptor getBaseDescriptor() {
		return baseDesc;
	}
	
	public RegularDescriptor getNewDescriptor() {
	    return newDesc;
	}

	public INetSocketIdent getSocket() {
		return socket;
	}

	public InetChannelCreate(EntityIdent src, ThreadIdent thread, INetChanIdent target, INetSocketIdent socket, 
			RegularDescriptor baseDesc, RegularDescriptor newDesc, boolean incoming, AccessControlList acl,
			String suppData, long failCode, long timestamp) {
		super(target, src, thread, timestamp, failCode, suppData);
		this.baseDesc = baseDesc;
		this.newDesc = newDesc;
		this.socket = socket;
		this.suppData = suppData;
		this.incoming = incoming;
		this.inetChannelIdent = target;
		
		ObjectCreate objCrt = new ObjectCreate(this, target);
		addUpdateEvent(objCrt);
		
		if (socket != null) {
			// The socket-to-channel binding is added only when a socket is given.
			ObjectUpdate socketBind = new ObjectUpdate(this, socket, target);
			addUpdateEvent(socketBind);
		}
		
		// Create the channel binding
		ObjectUpdate channelBind = new ObjectUpdate(this, target, socket);
		addUpdateEvent(channelBind);
		
		if (acl != null) {
			// A supplied ACL is always applied with ACL_ASSIGN.
			CtrlAccessControl ctrlACL = new CtrlAccessControl(this, target, acl, ACLOperation.ACL_ASSIGN);
			addUpdateEvent(ctrlACL);
		}
	}

	/**
	 * Check the object being created for errors.
	 * 
	 * @param hostState
	 *            - host model
	 * @param evtSrc
	 *            - The entity that posted the event.
	 */
	@Override
	public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
		
		// In real-time mode only established channels whose protocol is TCP are reported; every
		// real-time call returns ERROR_NOT_FIXED without touching the model.
		if (RTHTTPClient.isRealTimeReportToBP) {
		    long timestamp = timeStamp.getTimeStamp();
	        long tid = getSrcThreadId(); 
	        if (inetchannel instanceof INetEstablishedChannel){
	            if(inetchannel.getConnectionType()==INetChanIdent.PROTO_TCP){
	            hostState.reportBPEvent(this, timestamp, tid);
	            }
	        }
	        return ErrorStatus.ERROR_NOT_FIXED;
	    }
	    
		ErrorStatus errorStatus = ErrorStatus.NO_ERROR;

		switch (hostState.getOSType()) {
		case LINUX:
            // Linux checks run only when the source is a process; any other source leaves
            // NO_ERROR.
            if (evtSrc instanceof ProcessIdent) {
				ProcessIdent src = (ProcessIdent) evtSrc;
                ProcessState procState = hostState.getProcessState(src);
                // descState is null when the process has no state for baseDesc; the checks below
                // test for that before reading it.
                DescriptorState descState = procState.getDescriptorState(baseDesc);
                
                // Socket
                if (newDesc != null) {
					// If the base descriptor already refers to a socket, the model is consistent
					// and NO_ERROR stands.
					if (descState!= null&&descState.getReferencedObject() != null&& descState.getReferencedObject() instanceof INetSocketIdent) {
                        break;
                    }
                    // A fresh socket is created and opened on baseDesc and placed at the front of
                    // the before-events, so it exists before the bind below.
                    INetSocketIdent baseSocket = new INetSocketIdent(src);
                    InetSocketCreate socketCreate = new InetSocketCreate(src, thread, baseSocket, "socket", 0, timeStamp.getTimeStamp());
                    InetSocketOpen socketOpen = new InetSocketOpen(src, thread, baseSocket, baseDesc, AccessRightSet.LINUX_RW, "socket", 0, timeStamp.getTimeStamp());
                    addBeforeEventsFront(socketCreate, socketOpen);
                    // The listening channel is built from this channel's own local address, port
                    // and protocol. For example, local port 443 over TCP gives a listener on port
                    // 443 that the base descriptor is then bound to.
                    INetListeningChannel listeningChannel = new INetListeningChannel(src, inetchannel.getSelfAddr(), inetchannel.getSelfPort(), inetchannel.getConnectionType());
                    DescriptorResourceUpdate descUpdate = new DescriptorResourceUpdate(src, thread, baseDesc, listeningChannel, "bind", 0, timeStamp.getTimeStamp()); 
                    addBeforeEvent(descUpdate);
                    errorStatus = ErrorStatus.ERROR_FIXED;
                    break;
				}
                // When the channel is already known, each descriptor alias that refers to one of
                // its sockets gets an inferred delete. The one exception is the source's own
                // baseDesc.
                if (hostState.getObjectState(inetChannelIdent) != null) {
					ChannelState channelState = hostState.getChannelState(inetChannelIdent);
					ThreadIdent threadIdent;
					DescriptorDelete descDelete;
					for (SocketIdent socketIdent : channelState.getSocketIdents()) {
						ObjectState objectState = hostState.getObjectState(socketIdent);
						// The reference table maps each process to the descriptor aliases through
						// which it holds the socket.
						Map<ProcessIdent, Set<DescriptorAlias>> referenceTable = objectState.getReferenceTable();
						for (ProcessIdent procIdent : referenceTable.keySet()) {
							for (DescriptorAlias descriptorAlias : referenceTable.get(procIdent)) {
                                if (!(procIdent.equals(evtSrc) && descriptorAlias.equals(baseDesc))) {
								// The thread identity is built from the process's pid and start
								// time.
								threadIdent = new ThreadIdent(procIdent, procIdent.getPid(), procIdent.getStartTime());
									descDelete = new DescriptorDelete(procIdent, threadIdent, descriptorAlias, "inferred descriptor delete", 0, getTimestamp());
									addBeforeEvents(descDelete);
								}
							}
                        }
                    }
                }
				// This repeats the socket check for the path without newDesc. If no socket is
				// referenced yet, the event's own socket is created and opened on baseDesc.
				if (descState != null && descState.getReferencedObject() != null && descState.getReferencedObject() instanceof INetSocketIdent) break;
                InetSocketCreate socketCreate = new InetSocketCreate(src, thread, socket, "socket", 0, timeStamp.getTimeStamp());
                InetSocketOpen socketOpen = new InetSocketOpen(src, thread, socket, baseDesc, AccessRightSet.LINUX_RW, "socket", 0, timeStamp.getTimeStamp());
                addBeforeEvents(socketCreate, socketOpen);
				errorStatus = ErrorStatus.ERROR_FIXED;
                break;
            }
			break;
		case WINDOWS:
			
			// On Windows an existing registration counts as stale and is removed, so the creation
			// can register the channel afresh.
			ObjectState objectState = hostState.getObjectState(inetchannel);
			if (objectState != null) {
				// Already registered: drop the stale object
				inetchannel.removeObject(hostState, null, this);
				errorStatus = ErrorStatus.ERROR_FIXED;
			}
			break;
		default:
			// Any other OS type goes to Misc.FAIL; if that returns, NO_ERROR is returned.
			Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
			break;
		}

		return errorStatus;
	}

	/**
	 * Defines object specific graph updates.
	 * 
	 * @param hostState
	 *            - host model
	 */
	@Override
	public void generateGraph(HostState hostState) {
		// The cast expects the event source to resolve to a ProcessNode.
		ProcessNode pNode = (ProcessNode) evtSrc.getNode(hostState);
		_ObjectNode channelNode = inetchannel.getNode(hostState);
        
		_BaseEdge derivedEdge;
        _BaseEdge ichEdgeIn;
        _BaseEdge ichEdgeOut;
        INetSocketIdent sockIdent;
        long timestamp = timeStamp.getTimeStamp();
        long tid = getSrcThreadId();
        
        switch (hostState.getOSType()) {
            case LINUX:
                // The derived edge needs both descriptors; without them only the two creation
                // edges below are added.
                if (baseDesc == null||newDesc == null) break;
                ProcessState procState = hostState.getProcessState(pNode.getObject());
                DescriptorState descState = procState.getDescriptorState(baseDesc);
                // This assumes the base descriptor's state exists and refers to an
                // INetSocketIdent; the Linux path of checkError inserts such a socket when it is
                // missing.
                sockIdent = (INetSocketIdent)descState.getReferencedObject();
                INetChanIdent baseChannel = sockIdent.getChannel();
                // The edge runs from the base channel's node to the new channel's node. The
                // assertions that follow check that the base is a listening channel and the new
                // one is established.
                derivedEdge = baseChannel.genChannelDerivedEdge(baseChannel.getNode(hostState), channelNode, timestamp, hostState.getSeq(),tid);
                // Sanity checks
                Misc.ASSERT((baseChannel instanceof INetListeningChannel));
                Misc.ASSERT((inetchannel instanceof INetEstablishedChannel));
                hostState.addEdge(derivedEdge);
                break;
            case WINDOWS:
                break;
            default:
                Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
                break;
        }

        // Creation edges go in both directions, process to channel and channel to process, with
        // the same timestamp and thread id.
        ichEdgeIn = inetchannel.genChannelCreateEdge(pNode, channelNode, timestamp, hostState.getSeq(), tid);
        ichEdgeOut = inetchannel.genChannelCreateEdge(channelNode, pNode, timestamp, hostState.getSeq(),tid);
        hostState.addEdge(ichEdgeIn);
        hostState.addEdge(ichEdgeOut);
	}
	
	@Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] InetChannelCreate");
        if (baseDesc != null) {
            sb.append(" {baseDesc=");
            sb.append(baseDesc.toString());
            sb.append(", newDesc=");
            sb.append(newDesc == null ? "null" : this.newDesc.toString());
            sb.append("}");
        }
        return sb.toString();
    }
    
}
