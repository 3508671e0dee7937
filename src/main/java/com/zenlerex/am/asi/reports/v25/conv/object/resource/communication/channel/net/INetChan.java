/*
 * Turns decoded report messages for IPv4 and IPv6 network channels into channel identities, and
 * turns actions on those channels into create, delete or access events. Each ConvertFrom reads
 * five fields through one shared data entry and rejects any field that carries a decoration. It
 * then refills the shared static buffers to rebuild the InetAddress objects and the ports in
 * network order. Action picks Create, Destroy or Access from the operation kind. Create and Access
 * cast the target to the established-channel type that both ConvertFrom methods build.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.communication.channel.net;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.misc._AccessRight;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelAccess;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelCreate;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelDelete;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.INetChanIdent;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class INetChan
{
    public static final String LogGroup = "ASIEvent.Windows.Comm.Net.INet";

    protected static final GroupLogger Log  = new GroupLogger(LogGroup);

    /**
     * Scratch buffers reused by both ConvertFrom methods: four bytes for an IPv4 address, sixteen
     * for IPv6 and two for a port. Each use switches a buffer to little-endian to write and back
     * to big-endian before reading, so the buffers are big-endian between calls.
     */
    protected static ByteBuffer Addr4Buf = ByteBuffer.allocate(4);
    protected static ByteBuffer Addr6Buf = ByteBuffer.allocate(16);
    protected static ByteBuffer PortBuf  = ByteBuffer.allocate(2);

    public static INetChanIdent ConvertFrom(HostIdent host, pb2message.PB2INet4ChannelIdent PB)
    {
        // One entry object is reused for every field read below, so each value is copied into a
        // local before the next ReadField overwrites it.
        _Object.DataEntry dEntry = _Object.GetDataEntry();

        int LocalIP;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "localIP", dEntry);
            // A field that carries a decoration instead of a plain value goes to Misc.FAIL with
            // FilteredEventException; the same check guards each of the five fields.
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Local IP: %s", dEntry.Decor);
            // The raw value arrives boxed, and an IPv4 address is held as one 32-bit int.
            LocalIP = (int) dEntry.Data;
        }

        int RemoteIP;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "remoteIP", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Remote IP: %s", dEntry.Decor);
            RemoteIP = (int) dEntry.Data;
        }

        int LocalPort;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "localPort", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Local Port: %s", dEntry.Decor);
            LocalPort = (int) dEntry.Data;
        }

        int RemotePort;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "remotePort", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Remote Port: %s", dEntry.Decor);
            RemotePort = (int) dEntry.Data;
        }

        short Proto;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "proto", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Proto: %s", dEntry.Decor);
            // Only the low 16 bits of the protocol value are kept.
            Proto = ((Integer) dEntry.Data).shortValue();
        }

        // Each port is swapped between byte orders: its low 16 bits are written little-endian,
        // read back big-endian and masked with 0xffff to stay unsigned. A LocalPort of 0xBB01 is
        // written as bytes 01 BB and read back as 0x01BB, which is 443.
        try
        {
            // The int is written little-endian, so its lowest byte becomes the first address byte:
            // a LocalIP of 0x0100007F gives bytes 7F 00 00 01, which is 127.0.0.1. Java evaluates
            // arguments left to right, so the local address is built from Addr4Buf before the
            // remote IP overwrites it.
            return new INetEstablishedChannel(host,
                    InetAddress.getByAddress(
                            Addr4Buf.order(ByteOrder.LITTLE_ENDIAN).putInt(0, LocalIP).order(ByteOrder.BIG_ENDIAN).array()),
                    PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) LocalPort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xffff,
                    InetAddress.getByAddress(
                            Addr4Buf.order(ByteOrder.LITTLE_ENDIAN).putInt(0, RemoteIP).order(ByteOrder.BIG_ENDIAN).array()),
                    PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) RemotePort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xffff,
                    Proto
            );
        }
        catch (UnknownHostException e)
        {
            // InetAddress.getByAddress raises this only for an address array of illegal length,
            // and the fixed-size buffers here are always four or sixteen bytes long. The null
            // return is reached only if CascadeThrow returns.
            Misc.CascadeThrow(e);
            return null;
        }
    }

    public static INetChanIdent ConvertFrom(HostIdent host, pb2message.PB2INet6ChannelIdent PB)
    {
        // Follows the same steps as the IPv4 form, except that each address is a 128-bit value
        // made of two 64-bit halves.
        _Object.DataEntry dEntry = _Object.GetDataEntry();

        pb2message.PB2UINT128 LocalIP;
        {
            _Object.ReadField(PB, _Object.Type.INET6CHANNEL, "localIP", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Local IP: %s", dEntry.Decor);
            LocalIP = (pb2message.PB2UINT128) dEntry.Data;
        }

        pb2message.PB2UINT128 RemoteIP;
        {
            _Object.ReadField(PB, _Object.Type.INET6CHANNEL, "remoteIP", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Remote IP: %s", dEntry.Decor);
            RemoteIP = (pb2message.PB2UINT128) dEntry.Data;
        }

        int LocalPort;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "localPort", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Local Port: %s", dEntry.Decor);
            LocalPort = (int) dEntry.Data;
        }

        int RemotePort;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "remotePort", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Remote Port: %s", dEntry.Decor);
            RemotePort = (int) dEntry.Data;
        }

        short Proto;
        {
            _Object.ReadField(PB, _Object.Type.INET4CHANNEL, "proto", dEntry);
            if (dEntry.Decor != null)
                Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class,
                        "Decorated Proto: %s", dEntry.Decor);
            Proto = ((Integer) dEntry.Data).shortValue();
        }

        try
        {
            // The lower half is written little-endian at offset 0 and the upper half at offset 8,
            // so the least significant byte of the 128-bit value becomes the first address byte. A
            // value of 1 gives 01 followed by fifteen zero bytes.
            return new INetEstablishedChannel(host,
                    InetAddress.getByAddress(
                            Addr6Buf.order(ByteOrder.LITTLE_ENDIAN).putLong(0, LocalIP.getLower()).putLong(8, LocalIP.getUpper()).order(ByteOrder.BIG_ENDIAN).array()),
                    PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) LocalPort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xffff,
                    InetAddress.getByAddress(
                            Addr6Buf.order(ByteOrder.LITTLE_ENDIAN).putLong(0, RemoteIP.getLower()).putLong(8, RemoteIP.getUpper()).order(ByteOrder.BIG_ENDIAN).array()),
                    PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short) RemotePort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xffff,
                    Proto
            );
        }
        catch (UnknownHostException e)
        {
            // The null return is reached only if CascadeThrow returns.
            Misc.CascadeThrow(e);
            return null;
        }
    }

    /**
     * Routes an action by its operation kind number: 1 goes to Create, 3 to Destroy and 5 to
     * Access. The other kinds from 2 to 11 fall into three failure messages, and any number
     * outside 1 to 11 gets its own message. In all of those cases event stays null, so null is
     * returned if Misc.FAIL returns.
     */
    public static HighLevelEvent Action(EntityIdent who,
            TimedSeqIdent when, INetChanIdent target, pb2message.PB2Action what)
    {
        HighLevelEvent             event = null;
        pb2message.PB2Operation    op    = what.getOperation();

        switch (op.getKind().getNumber())
        {
        case 1:
            event = Create(who, when, target, op, what);
            break;
        case 3:
            event = Destroy(who, when, target, op, what);
            break;
        case 5:
            event = Access(who, when, target, op, what);
            break;

        case 2:
        case 11:
            Misc.FAIL("Undefined event");
            break;
        case 4:
        case 6:
        case 7:
        case 10:
            Misc.FAIL("[Unimplemented] Unreported event");
            break;
        case 8:
        case 9:
            Misc.FAIL("Inapplicable event");
            break;
        default:
            Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber());
            break;
        }

        return event;
    }

    /**
     * Builds a create event whose direction comes from the role in the operation's channel data.
     */
    private static HighLevelEvent Create(EntityIdent who,
            TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op,
            pb2message.PB2Action what)
    {
        pb2message.PB2INetChannelData  ESPData = op.getInetchan();
        int                 ChannelCreatorRole = ESPData.getRole().getNumber();
        Boolean             Incoming = null;

        // A role of 0 means outgoing and 1 means incoming. Any other role goes to Misc.FAIL, and
        // if that returns, the direction stays null.
        switch (ChannelCreatorRole)
        {
        case 0:
            Incoming = false; // Outgoing
            break;
        case 1:
            Incoming = true;  // Incoming
            break;
        default:
            Misc.FAIL("Unrecognized channel role %d", ChannelCreatorRole);
            break;
        }

        ((INetEstablishedChannel)target).incoming = Incoming;

        Log.Fine("%s -> %s", who, target);

        // The direction is also stored on the target identity itself, which mutates the object the
        // caller passed in. The event gets only the actor, target, direction, failure status and
        // timestamp, and every other constructor argument is null.
        return new InetChannelCreate(who,
                null, target, null, null, null,
                Incoming, null, null,
                what.getFailure(),
                when.getTimeStamp());
    }

    /**
     * Builds a delete event from the actor, target, failure status and timestamp alone.
     */
    private static HighLevelEvent Destroy(EntityIdent who,
            TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op,
            pb2message.PB2Action what)
    {
        Log.Fine("%s <- %s", who, target);
        return new InetChannelDelete(who,
                null, target, null,
                what.getFailure(),
                when.getTimeStamp());
    }

    /**
     * Builds an access event from the operation's access right, the amount of data and the
     * duration. The amount and the duration each default to 0 when the operation omits them.
     */
    private static HighLevelEvent Access(EntityIdent who,
            TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op,
            pb2message.PB2Action what)
    {
        // Only item 0 is read, so the operation's access-right list must hold at least one entry.
        AccessRight AR = _AccessRight.ConvertFrom(op.getArs().getItem(0));
        long  Amount   = (op.hasDatasize()) ? op.getDatasize() : 0;
        int   Duration = (op.hasDuration()) ? op.getDuration() : 0;

        Log.Fine("%s # %s (%s @ %d:%d)", who, target, AR, Amount, Duration);
        // The cast holds for targets produced by either ConvertFrom method, since both return the
        // established-channel type.
        return new InetChannelAccess(who, null,
                (INetEstablishedChannel) target,
                AR, Amount, Duration,
                null, what.getFailure(),
                when.getTimeStamp());
    }

    /**
     * Compatibility adjustments pass to NetChan, which in turn hands them to Channel.
     */
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
    {
        return NetChan.CompatibilityFix(hostState, event);
    }
}
