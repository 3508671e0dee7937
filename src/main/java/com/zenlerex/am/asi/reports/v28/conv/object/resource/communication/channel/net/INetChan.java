/*
 * Turns IPv4 and IPv6 channel records from pb2message into INetEstablishedChannel identities, and
 * turns operations on those channels into high-level events. ConvertFrom reads each field through
 * one shared _Object.DataEntry, rejects decorated values, then rebuilds addresses and ports from
 * their little-endian form. Action dispatches on the operation kind to Create, Destroy or Access.
 * Create writes the direction onto the target itself, so the target must be the
 * INetEstablishedChannel that ConvertFrom builds.
 */
package com.zenlerex.am.asi.reports.v28.conv.object.resource.communication.channel.net;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.misc._AccessRight;
import com.zenlerex.am.asi.reports.v28.conv.object._Object;
import com.zenlerex.am.asi.reports.v28.pb2message;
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
	protected static final GroupLogger Log = new GroupLogger(LogGroup);

	public static INetChanIdent ConvertFrom(HostIdent host, pb2message.PB2INet4ChannelIdent PB)
	{
		// One DataEntry serves every ReadField below, so each value is taken into a local right
		// after its own read.
		_Object.DataEntry dEntry = _Object.GetDataEntry();

		// Any field with a non-null Decor is reported through Misc.FAIL with
		// FilteredEventException, so only plain values reach the casts that follow.
		_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "localIP", dEntry);
		if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Local IP: %s", dEntry.Decor);	int LocalIP = (Integer)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "remoteIP", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Remote IP: %s", dEntry.Decor); int RemoteIP = (Integer)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "localPort", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Local Port: %s", dEntry.Decor); int LocalPort = (Integer)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "remotePort", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Remote Port: %s", dEntry.Decor); int RemotePort = (Integer)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "proto", dEntry);
	       	// The protocol number arrives as an Integer and is narrowed with shortValue, keeping
	       	// its low 16 bits.
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Proto: %s", dEntry.Decor); short Proto = ((Integer)dEntry.Data).shortValue();

	       	try {
	       	// Addr is reused for both addresses. putInt in little-endian order lays the int's low
	       	// byte first, so 0x0100007F becomes bytes 7F 00 00 01, i.e. 127.0.0.1. Switching back
	       	// to BIG_ENDIAN does not change the bytes that array() returns.
	       	ByteBuffer Addr = ByteBuffer.allocate(4);
	       	// Ports are byte-swapped: putShort little-endian, then getShort big-endian, so 0x5000
	       	// reads back as 0x0050 = 80. The & 0xFFFF keeps results above 32767 positive, e.g.
	       	// 0x0080 becomes 0x8000 = 32768.
	       	ByteBuffer PortBuf = ByteBuffer.allocate(2);
	       	return(new INetEstablishedChannel(host,
	       			InetAddress.getByAddress( Addr.order(ByteOrder.LITTLE_ENDIAN).putInt(0, LocalIP).order(ByteOrder.BIG_ENDIAN).array()),
	       			PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short)LocalPort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xFFFF,
	       			InetAddress.getByAddress( Addr.order(ByteOrder.LITTLE_ENDIAN).putInt(0, RemoteIP).order(ByteOrder.BIG_ENDIAN).array()),
	       			PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short)RemotePort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xFFFF,
	       			Proto
	       			));
	       	}catch(UnknownHostException e){
	       		// getByAddress throws this only for an address array of illegal length, which the
	       		// fixed 4-byte buffer rules out.
	       		Misc.CascadeThrow(e);
	       		return null; //Unreachable
	       	}
	}

	/**
	 * Same flow as the IPv4 overload, except that each address is a PB2UINT128 split into lower
	 * and upper 64-bit halves.
	 */
	public static INetChanIdent ConvertFrom(HostIdent host, pb2message.PB2INet6ChannelIdent PB)
	{
		_Object.DataEntry dEntry = _Object.GetDataEntry();

		_Object.ReadField(PB, _Object.Type.INET6CHANNEL, "localIP", dEntry);
		if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Local IP: %s", dEntry.Decor);	pb2message.PB2UINT128 LocalIP = (pb2message.PB2UINT128)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET6CHANNEL, "remoteIP", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Remote IP: %s", dEntry.Decor); pb2message.PB2UINT128 RemoteIP = (pb2message.PB2UINT128)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "localPort", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Local Port: %s", dEntry.Decor); int LocalPort = (Integer)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "remotePort", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Remote Port: %s", dEntry.Decor); int RemotePort = (Integer)dEntry.Data;

	       	_Object.ReadField(PB, _Object.Type.INET4CHANNEL, "proto", dEntry);
	       	if(dEntry.Decor != null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated Proto: %s", dEntry.Decor); short Proto = ((Integer)dEntry.Data).shortValue();

	       	try {
	       	// The 16 bytes hold the 128-bit value low byte first: lower fills bytes 0-7 and upper
	       	// fills bytes 8-15. A value of 1 thus gives an address whose first byte is 1 and whose
	       	// other bytes are 0.
	       	ByteBuffer Addr = ByteBuffer.allocate(16);
	       	ByteBuffer PortBuf = ByteBuffer.allocate(2);
	       	return(new INetEstablishedChannel(host,
	       			InetAddress.getByAddress( Addr.
	       										order(ByteOrder.LITTLE_ENDIAN).putLong(0, LocalIP.getLower()).putLong(8, LocalIP.getUpper()).
	       										order(ByteOrder.BIG_ENDIAN).array()),
	       			PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short)LocalPort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xFFFF,
	       			InetAddress.getByAddress(Addr.
	       					                    order(ByteOrder.LITTLE_ENDIAN).putLong(0, RemoteIP.getLower()).putLong(8, RemoteIP.getUpper()).
	       					                    order(ByteOrder.BIG_ENDIAN).array()),
	       			PortBuf.order(ByteOrder.LITTLE_ENDIAN).putShort(0, (short)RemotePort).order(ByteOrder.BIG_ENDIAN).getShort(0) & 0xFFFF,
	       			Proto
	       			));
	       	}catch(UnknownHostException e){
	       		// With a 16-byte array, getByAddress has no illegal length to reject here either.
	       		Misc.CascadeThrow(e);
	       		return null; //Unreachable
	       	}
	}

	public static HighLevelEvent Action(EntityIdent who, TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op)
	{
		HighLevelEvent event = null;
		// Kind 1 creates, 3 destroys and 5 accesses. Kinds 2 and 11, 4, 6, 7 and 10, and 8 and 9
		// fail with distinct messages, and any other kind fails as unrecognized.
		switch(op.getKind().getNumber())
		{
			case 2:
			case 11: Misc.FAIL("Undefined event"); break;
			case 1: event = INetChan.Create(who, when, target, op); break;
			case 4:
			case 6:
			case 7:
			case 10: Misc.FAIL("[Unimplemented] Unreported event"); break;
			case 3: event = INetChan.Destroy(who, when, target, op); break;
			case 5: event = INetChan.Access(who, when, target, op); break;
			case 8:
			case 9: Misc.FAIL("Inapplicable event"); break;
			default: Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber()); break;
		}
		// event is assigned only for kinds 1, 3 and 5.
		return(event);
	}

	private static HighLevelEvent Create(EntityIdent who, TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op)
	{
		pb2message.PB2INetChannelData ESPData = op.getInetchan();

		// Role 0 marks the channel as outgoing and role 1 as incoming; any other role goes to
		// Misc.FAIL.
		int ChannelCreatorRole = ESPData.getRole().getNumber();
		Boolean Incoming = null;
		switch(ChannelCreatorRole)
		{
			case 0: Incoming = Boolean.FALSE; break;
			case 1: Incoming = Boolean.TRUE; break;
			default: Misc.FAIL("Unrecognized channel role %d", ChannelCreatorRole); break;
		}

		((INetEstablishedChannel)target).incoming = Incoming;

		// The direction was stored on the target above, so the identity passed into the event
		// carries it too. That cast needs an INetEstablishedChannel, which both ConvertFrom
		// overloads return.
		Log.Fine("%s -> %s", who, target);
		// Only actor, channel, direction and timestamp are filled; every other argument is null or
		// 0.
		return(new InetChannelCreate(who, null,
				target,
				null,
				null, null,
				Incoming,
				null,
				null,
				0,
				when.getTimeStamp()));
	}

	private static HighLevelEvent Destroy(EntityIdent who, TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op)
	{
		Log.Fine("%s <- %s", who, target);
		// A delete carries only actor, channel and timestamp.
		return(new InetChannelDelete(who, null,
				target,
				null, 0,
				when.getTimeStamp()));
	}

	private static HighLevelEvent Access(EntityIdent who, TimedSeqIdent when, INetChanIdent target, pb2message.PB2Operation op)
	{
		//Only the first access right is used
		AccessRight AR = _AccessRight.ConvertFrom(op.getArs().getItem(0));
		// An absent data size or duration is reported as 0, so the event cannot tell "not given"
		// from a real zero.
		long Amount = op.hasDatasize()? op.getDatasize(): 0;
		int Duration = op.hasDuration()? op.getDuration(): 0;

		Log.Fine("%s # %s (%s @ %d:%d)", who, target, AR, Amount, Duration);
		// Unlike Create and Destroy, this constructor takes INetEstablishedChannel, so the target
		// is cast here.
		return(new InetChannelAccess(who, null,
				(INetEstablishedChannel)target,
				AR,
				Amount,
				Duration,
				null, 0,
				when.getTimeStamp()));
	}

	/**
	 * Passes up the chain to NetChan and from there to Channel; nothing INet-specific is adjusted.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event)
	{
		return(NetChan.CompatibilityFix(hostState, event));
	}
}
