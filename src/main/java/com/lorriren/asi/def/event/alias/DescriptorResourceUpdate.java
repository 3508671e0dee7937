/*
 * Records a change in what a socket descriptor is bound to, given as a new channel state, and
 * turns it into channel events. checkError accepts only a UD socket paired with a UD channel, or
 * an INet socket paired with an INet channel. In any other case it queues synthesized socket
 * create and open events ahead of this event and reports ERROR_FIXED. updateState then finds the
 * socket the descriptor refers to and queues an after-event that creates or extends the matching
 * channel. generateGraph adds nothing for this event itself.
 */
package com.lorriren.asi.def.event.alias;

import com.lorriren.asi.def.event.ErrorStatus;
import com.lorriren.asi.def.event.communication.channel.host.UDChannelCreate;
import com.lorriren.asi.def.event.communication.channel.host.UDChannelExtend;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelCreate;
import com.lorriren.asi.def.event.communication.socket.InetSocketCreate;
import com.lorriren.asi.def.event.communication.socket.InetSocketOpen;
import com.lorriren.asi.def.event.communication.socket.UDSocketCreate;
import com.lorriren.asi.def.event.communication.socket.UDSocketOpen;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.INetListeningChannel;
import com.lorriren.asi.def.identity.INetSocketIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.UDChanIdent;
import com.lorriren.asi.def.identity.UDEstablishedChannel;
import com.lorriren.asi.def.identity.UDSocketIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

public class DescriptorResourceUpdate extends Descriptor_Event {
    /**
     * describe the state in which the resource desc will be
     */
    protected ObjectIdent state;
    protected DescriptorAlias desc;
    /**
     * Kept here so that the UD channel events built in updateState can carry it.
     */
    protected String suppData;

    public DescriptorResourceUpdate(EntityIdent src, ThreadIdent thread,
            DescriptorAlias desc, ObjectIdent state, String suppData,
            long failCode, long timestamp) {
        super(src, thread, timestamp, failCode, suppData);
        this.desc = desc;
        this.state = state;
        this.suppData = suppData;
    }

    @Override
    public ErrorStatus checkError(HostState hostState, EntityIdent evtSrc) {
        ErrorStatus errorStatus = ErrorStatus.NO_ERROR;
        if (evtSrc instanceof ProcessIdent) {
            ProcessIdent src = (ProcessIdent) evtSrc;
            ProcessState procState = hostState.getProcessState(src);
            if (procState == null)
                return ErrorStatus.ERROR_NOT_FIXED;
            DescriptorState descState = procState.getDescriptorState(desc);
            if (descState == null || descState.getReferencedObject() == null)
                errorStatus = ErrorStatus.ERROR_NOT_FIXED;
            else {
                ObjectIdent referObj = descState.getReferencedObject();
                // The empty branches mark a matching socket and channel pair, which leaves
                // NO_ERROR. Any other combination becomes ERROR_NOT_FIXED, for example an INet
                // socket with a UD channel, or a socket paired with a null state.
                if (referObj instanceof UDSocketIdent
                        && state instanceof UDChanIdent) {

                }
                else if (referObj instanceof INetSocketIdent
                        && state instanceof INetChanIdent) {

                }
                else
                    errorStatus = ErrorStatus.ERROR_NOT_FIXED;
            }
            // Repair step: create a fresh socket of the kind the state needs and open it
            // read-write on the same descriptor. Both events use fail code 0 and this event's
            // timestamp. The create event is passed before the open event, since the open uses
            // that socket.
            if (errorStatus == ErrorStatus.ERROR_NOT_FIXED) {
                if (state instanceof UDChanIdent) {
                    UDSocketIdent socket = new UDSocketIdent(src);
                    UDSocketCreate socketCreate = new UDSocketCreate(src,
                            thread, socket, "socket", 0, timeStamp.getTimeStamp());
                    UDSocketOpen socketOpen = new UDSocketOpen(src, thread, socket,
                            (RegularDescriptor) desc, AccessRightSet.LINUX_RW,
                            "socket", 0, timeStamp.getTimeStamp());
                    addBeforeEventsFront(socketCreate, socketOpen);
                } else if (state instanceof INetChanIdent) {
                    INetSocketIdent socket = new INetSocketIdent(src);
                    InetSocketCreate socketCreate = new InetSocketCreate(src,
                            thread, socket, "socket", 0, timeStamp.getTimeStamp());
                    InetSocketOpen socketOpen = new InetSocketOpen(src, thread,
                            socket, (RegularDescriptor) desc,
                            AccessRightSet.LINUX_RW, "socket", 0, timeStamp.getTimeStamp());
                    addBeforeEventsFront(socketCreate, socketOpen);
                }
                // Set on every path into this block, including when state is neither channel kind
                // and no events were queued.
                errorStatus = ErrorStatus.ERROR_FIXED;
            }
        }
        return errorStatus;
    }

    @Override
    public void updateState(HostState hostState) {
        // Only process sources change state. Every early return below also skips
        // super.updateState.
        if (!(evtSrc instanceof ProcessIdent))
            return;
        if (state instanceof INetListeningChannel) {
            // listening channel state is currently not updated
            if (hostState.getObjectState(state) != null){
            }
        }
        ProcessIdent procIdent = (ProcessIdent) evtSrc;
        ProcessState procState = hostState.getProcessState(procIdent);
        DescriptorState descState = procState.getDescriptorState(desc);
        // In real-time mode socket opens are skipped (ObjectOpen.checkError), so a connect finds
        // no descriptor state; its channel is still created, which reports it.
        if (descState == null && RTHTTPClient.isRealTimeReportToBP && state instanceof INetChanIdent) {
            addAfterEvent(new InetChannelCreate(procIdent, thread, (INetChanIdent) state, null,
                    (RegularDescriptor) desc, null, false, null, "connect", 0, timeStamp.getTimeStamp()));
            return;
        }
        // Any other missing descriptor state is reported to stderr, and the event then changes
        // nothing.
        if (descState == null) {
            System.err
                    .println("ERROR: it is not possible to have descState == null");
            return;
        }
        // The referenced socket's type picks the event. An INet socket gets an INet channel
        // created with the label "accept", a UD socket gets its channel extended or created, and
        // any other target throws.
        ObjectIdent target = descState.getReferencedObject();
        if (target instanceof INetSocketIdent) {
            InetChannelCreate channelCreate = new InetChannelCreate(procIdent, thread,
                    (INetChanIdent) state, (INetSocketIdent) target,
                    (RegularDescriptor) desc, null, false, null,
                    "accept", 0, timeStamp.getTimeStamp());
            addAfterEvent(channelCreate);
        } else if (target instanceof UDSocketIdent) {
            UDSocketIdent udSocket = (UDSocketIdent) target;
            UDChanIdent udChannel = udSocket.getChannel();
            // An established channel is extended only when its name is null or the literal text
            // "null"; a named established channel gets no event. Any other channel value,
            // including null, leads to a new UD channel.
            if(udChannel instanceof UDEstablishedChannel) {
                UDEstablishedChannel udEstablishedChannel = (UDEstablishedChannel)udChannel;
                String local = udEstablishedChannel.getName();
                if(local == null || local.equals("null")) {
                    UDChannelExtend udExtend = new UDChannelExtend(procIdent, thread, udEstablishedChannel, (UDChanIdent) state, suppData, 0, timeStamp.getTimeStamp());
                    addAfterEvent(udExtend);
                }
            }else {
                UDChannelCreate channelCreate = new UDChannelCreate(procIdent, thread,
                        (UDChanIdent) state, (UDSocketIdent) target,
                        (RegularDescriptor) desc, null, null, suppData, 0, timeStamp.getTimeStamp());
                addAfterEvent(channelCreate);
            }
        } else {
            throw new IllegalArgumentException("Unknown socket type");
        }
        super.updateState(hostState);
    }

    /**
     * No edges are added directly for this event.
     */
    @Override
    public void generateGraph(HostState hostState) {

    }

    @Override
    public String toString() {
        // For example, a source with id 7 and a null state prints "[7] DescriptorResourceUpdate
        // {desc=<desc>, state=null}".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] DescriptorResourceUpdate {desc=");
        sb.append(desc.toString());
        sb.append(", state=");
        sb.append(state == null ? "null" : state.toString());
        sb.append("}");
        return sb.toString();
    }
}
