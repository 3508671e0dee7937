/*
 * Checks channel matching in Trie and HostState. An accepting end is stored with addTuple under
 * the tuple its genTuple builds. match, given the tuple that the connecting end of the same
 * connection builds on another host, is expected to return the stored ChannelState. The tests also
 * expect match to keep the entry, release to empty the trie, and a port of -1 on either side to
 * match any port. HostState's mediaEdges list is static and shared, so the last test clears it
 * before and after use.
 */
package com.lorriren.asi.event.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lorriren.asi.def.graph.node.resource.communication.SocketChannelNode;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.UDEstablishedChannel;

import java.net.InetAddress;
import java.util.UUID;

import org.junit.Test;

/**
 * Channel matching: the accepting end is stored under its tuple and a connecting end of the same
 * connection, on another host, finds it.
 */
public class TrieTest {

    /**
     * Two distinct hosts, so a match cannot come from both ends sharing a host and must come from
     * the tuple alone.
     */
    private static final HostIdent hostA = new HostIdent("trie-a", UUID.randomUUID());
    private static final HostIdent hostC = new HostIdent("trie-c", UUID.randomUUID());

    /**
     * incoming marks the accepting end; the addresses are literals, so getByName only parses them
     * here.
     */
    private static INetEstablishedChannel inet(HostIdent host, String self, int selfPort, String remote, int remotePort,
            boolean incoming) throws Exception {
        return new INetEstablishedChannel(host, InetAddress.getByName(self), selfPort, InetAddress.getByName(remote),
                remotePort, (short) 6, incoming);
    }

    /**
     * Wraps a channel in an established SocketChannelNode so HostState can insert it; ts becomes
     * the state's timestamp.
     */
    private static ChannelState state(INetEstablishedChannel ch, long ts) {
        return new ChannelState(new SocketChannelNode(ch, SocketChannelNode.ChannelState.SOCK_ESTABLISHED), ts, true);
    }

    @Test
    public void bothEndsGiveTheSameTupleAndAMatchKeepsTheEntry() throws Exception {
        Trie trie = new Trie();
        // The state carries no node, since the test only compares identity with assertSame.
        ChannelState accepted = new ChannelState(null, 1, true);
        trie.addTuple(inet(hostA, "10.0.0.2", 80, "10.0.0.1", 5555, true).genTuple(), accepted);
        String[] connector = inet(hostC, "10.0.0.1", 5555, "10.0.0.2", 80, false).genTuple();
        assertSame(accepted, trie.match(connector));
        // A second match returns the same state, so matching does not remove the entry.
        assertSame(accepted, trie.match(connector));

        ChannelState udAccepted = new ChannelState(null, 2, true);
        // Unix-domain ends: the acceptor names the path as its own side, the connector as its peer
        // side.
        trie.addTuple(new UDEstablishedChannel(hostA, "/run/srv.sock", null, true, 1).genTuple(), udAccepted);
        assertSame(udAccepted, trie.match(new UDEstablishedChannel(hostC, null, "/run/srv.sock", false, 1).genTuple()));

        // other connections do not match
        assertNull(trie.match(inet(hostC, "10.0.0.1", 5556, "10.0.0.2", 80, false).genTuple()));
        // Same client port but another client address finds nothing, so the address is part of the
        // key and not just the ports.
        assertNull(trie.match(inet(hostC, "10.0.0.3", 5555, "10.0.0.2", 80, false).genTuple()));
        assertNull(trie.match(new UDEstablishedChannel(hostC, null, "/run/other.sock", false, 1).genTuple()));

        // After release, the connector that matched before finds nothing.
        trie.release();
        assertNull(trie.match(connector));
    }

    @Test
    public void anUnknownPortMatchesAnyPort() throws Exception {
        Trie trie = new Trie();
        ChannelState accepted = new ChannelState(null, 1, true);
        // The stored remote port -1 matches the connector's 5555, but the server port still has to
        // agree: 81 instead of 80 finds nothing.
        trie.addTuple(inet(hostA, "10.0.0.2", 80, "10.0.0.1", -1, true).genTuple(), accepted);
        assertSame(accepted, trie.match(inet(hostC, "10.0.0.1", 5555, "10.0.0.2", 80, false).genTuple()));
        assertNull(trie.match(inet(hostC, "10.0.0.1", 5555, "10.0.0.2", 81, false).genTuple()));

        trie.release();
        trie.addTuple(inet(hostA, "10.0.0.2", 80, "10.0.0.1", 5555, true).genTuple(), accepted);
        // The wildcard also works from the looking side: -1 as the connector's own port matches
        // the stored 5555.
        assertSame(accepted, trie.match(inet(hostC, "10.0.0.1", -1, "10.0.0.2", 80, false).genTuple()));
    }

    @Test
    public void oneAcceptingSidePairsWithSeveralConnectingSides() throws Exception {
        // Both ends' addresses are registered as agent addresses before any channel is inserted.
        HostState.addAgentIPAddress("10.1.0.1");
        HostState.addAgentIPAddress("10.1.0.2");
        // mediaEdges is static, so earlier tests may have left edges in it.
        HostState.mediaEdges.clear();
        HostState.insertInChannel(state(inet(hostA, "10.1.0.2", 53, "10.1.0.1", 4000, true), 100));
        HostState.insertOutChannel(state(inet(hostC, "10.1.0.1", 4000, "10.1.0.2", 53, false), 101));
        HostState.insertOutChannel(state(inet(hostC, "10.1.0.1", 4000, "10.1.0.2", 53, false), 102));
        // Client port 4001 differs from the accepted 4000, so this connecting side is expected not
        // to pair.
        HostState.insertOutChannel(state(inet(hostC, "10.1.0.1", 4001, "10.1.0.2", 53, false), 103));
        HostState.matchChannels();
        // two edges (one each way) per matched connecting side
        assertEquals(4, HostState.mediaEdges.size());
        HostState.mediaEdges.clear();
    }
}
