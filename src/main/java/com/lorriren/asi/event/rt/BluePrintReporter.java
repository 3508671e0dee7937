/*
 * Turns one network-channel-creation event into a protobuf Network message and sends it through
 * the inherited HTTP client. report looks up the owning process in the given HostState and fills
 * separate builders with host, connection and process fields. It adds Linux or Windows ownership
 * data by host OS type, nests the builders into the Network message, logs a summary and sends the
 * serialized bytes. Nothing is built or sent unless RTHTTPClient's config flag enables reporting.
 */
package com.lorriren.asi.event.rt;

import com.google.protobuf.ByteString;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelCreate;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.Network;
import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.PBRASIProcess;
import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.PBRHostInfo;
import com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.PBRNetworkStartEvent;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

public class BluePrintReporter extends RealTimeReporter {

    public static final String LogGroup = "BluePrintReporter";
    protected final static GroupLogger Log = new GroupLogger(LogGroup);

    @Override
    public void report(InetChannelCreate inetChannelCreate, HostState hostState, long timestamp, long tid) {
        // The flag is read once from the config file when RTHTTPClient is loaded; when it is off,
        // the event is dropped before any lookup.
        if (!RTHTTPClient.isRealTimeReportToBP) {
            return;
        }
        // The event source must be a ProcessIdent and the channel an INetEstablishedChannel; any
        // other type throws ClassCastException here.
        ProcessIdent procIdent = (ProcessIdent) inetChannelCreate.getEventSource();
        ProcessState procState = hostState.getProcessState(procIdent);
        ProcessNode procNode = procState.getProcNode();
        INetEstablishedChannel channel = (INetEstablishedChannel) inetChannelCreate.inetchannel;

        PBRHostInfo.Builder host = PBRHostInfo.newBuilder()
                .setHostID(procNode.getObject().getHostContext().getHostId().toString())
                .setAgentID(procNode.getObject().getHostContext().getAgentId());

        Network.Builder networkMessage = Network.newBuilder();
        PBRNetworkStartEvent.Builder networkStart = PBRNetworkStartEvent.newBuilder()
                .setDestIP(channel.getRemoteAddrStr())
                .setDestPort(channel.getRemotePort())
                .setSourceIP(channel.getSelfAddrStr())
                .setSourcePort(channel.getSelfPort())
                .setType(channel.getConnectionType());

        PBRASIProcess.Builder process = PBRASIProcess.newBuilder()
                .addPaths(procNode.getExeName() == null ? "" : procNode.getExeName().toString())
                .setStartTime(procNode.getObject().getStartTime())
                .setPid((int) procNode.getObject().getPid());

        if (hostState.getOSType() == HostOSType.LINUX) {
            // Linux user and group identifiers are parsed as decimal ints, so "1000" becomes 1000;
            // a non-numeric one throws NumberFormatException and the report is not sent.
            com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.LinuxSpecific.Builder linux = com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.LinuxSpecific.newBuilder()
                    .setUid(Integer.valueOf(procNode.getOwnership().user.getIdentifier()))
                    .setEuid(Integer.valueOf(procNode.getEffectiveOwner().user.getIdentifier()))
                    .setGid(Integer.valueOf(procNode.getOwnership().group.getIdentifier()))
                    .setEgid(Integer.valueOf(procNode.getEffectiveOwner().group.getIdentifier()));

            linux.build();
            process.setLinux(linux);
            host.setOS("Linux");
        } else if (hostState.getOSType() == HostOSType.WINDOWS) {
            // Windows identifiers go in as strings as they are, and they include the access owner
            // as well as the ownership and the effective owner.
            com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.WindowsSpecific.Builder windows = com.lorriren.asi.event.rt.protobuf.RealTimeBPMessage.WindowsSpecific.newBuilder()
                    .setAccessUserID(procNode.getAccessOwner().user.getIdentifier())
                    .setAccessGroupID(procNode.getAccessOwner().group.getIdentifier())
                    .setUserID(procNode.getOwnership().user.getIdentifier())
                    .setGroupID(procNode.getOwnership().group.getIdentifier())
                    .setEffectiveUserID(procNode.getEffectiveOwner().user.getIdentifier())
                    .setEffectiveGroupID(procNode.getEffectiveOwner().group.getIdentifier());
            windows.build();
            process.setWindows(windows);
            host.setOS("Windows");
        }

        // Now build the network message from the builders
        networkStart.setIsIncoming(inetChannelCreate.incoming);
        host.build();
        process.build();
        networkStart.build();

        // Protobuf setters that take a builder build it at the call, so every host, networkStart
        // and process field, including the OS name and the incoming flag, must be set before these
        // lines. For a host that is neither LINUX nor WINDOWS, the message has no OS name and no
        // OS-specific block.
        networkMessage.setHostInfo(host);
        networkMessage.setNetworkStart(networkStart);
        networkMessage.setProcess(process);
        networkMessage.setTimestamp(timestamp);


        Log.Info("Host: %s (%s), PID: %d, EXE: %s, selfIP: %s, selfPort: %d, remoteIP: %s, remotePort %d",
                hostState.getHostId(), hostState.getOSType(), procIdent.getPid(), procNode.getExeName(),
                channel.getSelfAddrStr(), channel.getSelfPort(), channel.getRemoteAddrStr(), channel.getRemotePort());
        Network network =networkMessage.build();
        ByteString result = network.toByteString();
        // The client may skip delivery without notice while its retry policy is backing off.
        send(result);
    }
}
