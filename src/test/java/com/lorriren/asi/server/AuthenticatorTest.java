/*
 * Exercises the shared Authenticator. authenticate takes an agent id and a host and returns the id
 * to use: the id of sixteen zeros is given a new 16-character id, and cleanup(host, id) ends a
 * live connection. The tests expect a repeat authenticate of a live pair to throw IOException
 * until cleanup, and a refused duplicate to get a new id once setAgentIDAlive is called. Each test
 * uses a random host UUID so that tests do not collide in the shared instance, and cleans up the
 * ids it leaves live.
 */
package com.lorriren.asi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.UUID;

import org.junit.Test;

public class AuthenticatorTest {
    /**
     * One instance from getAuthenticator serves every test method, so state carries over between
     * tests.
     */
    private final Authenticator auth = Authenticator.getAuthenticator();

    @Test
    public void newPairGetsLabelledIdThatItKeepsOnReconnect() throws IOException {
        String host = UUID.randomUUID().toString();
        // Sixteen zeros is used here as the id of an agent that has none yet.
        String id = auth.authenticate("0000000000000000", host);
        assertNotEquals("0000000000000000", id);
        assertEquals(16, id.length());
        assertTrue(auth.checkPair(id, host));
        // Ends the live connection so that the reconnect below is accepted with the same id.
        auth.cleanup(host, id);

        assertEquals(id, auth.authenticate(id, host));
        auth.cleanup(host, id);
    }

    @Test
    public void knownAgentOnAnotherHostIsMovedToANewId() throws IOException {
        String host = UUID.randomUUID().toString();
        String id = auth.authenticate("0000000000000000", host);
        auth.cleanup(host, id);

        String other = UUID.randomUUID().toString();
        // The same id from a different host gets a new id, now bound to the new host.
        String moved = auth.authenticate(id, other);
        assertNotEquals(id, moved);
        assertTrue(auth.checkPair(moved, other));
        auth.cleanup(other, moved);
    }

    @Test
    public void secondLiveConnectionIsRefusedUntilTheFirstEnds() throws IOException {
        String host = UUID.randomUUID().toString();
        String id = auth.authenticate("0000000000000000", host);
        auth.cleanup(host, id);
        assertEquals(id, auth.authenticate(id, host));
        // Refused twice in a row, so a refusal by itself does not end the live state.
        for (int i = 0; i < 2; i++) {
            try {
                auth.authenticate(id, host);
                fail("a second live connection must be refused");
            } catch (IOException expected) {
            }
        }
        auth.cleanup(host, id);
        assertEquals(id, auth.authenticate(id, host));
        auth.cleanup(host, id);
    }

    @Test
    public void duplicateWhoseFirstConnectionIsStillActiveGetsANewId() throws IOException {
        String host = UUID.randomUUID().toString();
        String id = auth.authenticate("0000000000000000", host);
        try {
            auth.authenticate(id, host);
            fail("the first duplicate is refused");
        } catch (IOException expected) {
        }
        // After setAgentIDAlive, the same request is accepted but with a different id; both ids
        // are then cleaned up.
        auth.setAgentIDAlive(id);
        String copy = auth.authenticate(id, host);
        assertNotEquals(id, copy);
        auth.cleanup(host, copy);
        auth.cleanup(host, id);
    }
}
