/*
 * Checks DatabaseRaw's per-hour SQLite files: where getDatabase creates them, how checkDuplicate
 * tracks the last seq per agent, also after reopening, and that writes fail after
 * cleanupAllConnections. Each test points the static dataDirectory at a new temp directory, so one
 * test's files never satisfy another's checks.
 */
package com.lorriren.asi.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.Test;

public class DatabaseRawTest {

    @Test
    public void hourFileIsNamedByEasternHourAndExtensionAndKeepsTheLastSeq() throws Exception {
        DatabaseRaw.dataDirectory = Files.createTempDirectory("raw").toString();
        // 2014-06-05 14:30 UTC is 10:30 in US/Eastern (daylight time).
        long ts = 1401978600000L;
        DatabaseRaw db = DatabaseRaw.getDatabase(ts, "Windows", "W2_10_2014-06-05");
        assertTrue(new File(DatabaseRaw.dataDirectory, "data/2014/06/05/10.W2_10_2014-06-05.sqlite").exists());

        // 5_000_000_000 is above the int maximum of 2147483647, so the seq must be kept as a long.
        assertFalse(db.checkDuplicate("agent", 5_000_000_000L));
        db.write(5_000_000_000L, 0, ts, "agent", "host", new byte[] {1}, ts);
        assertTrue(db.checkDuplicate("agent", 5_000_000_000L));
        // A seq below the last one written for this agent is not a duplicate.
        assertFalse(db.checkDuplicate("agent", 4_000_000_000L));
        db.write(4_000_000_000L, 0, ts, "agent", "host", new byte[] {2}, ts);

        // A new instance of the same hour reads the last stored seq back from the file, past the int range.
        DatabaseRaw.cleanupAllConnections();
        DatabaseRaw reopened = DatabaseRaw.getDatabase(ts, "Windows", "W2_10_2014-06-05");
        assertTrue(reopened.checkDuplicate("agent", 4_000_000_000L));
        // The last seq is kept per agent, so the same seq under another agent is new.
        assertFalse(reopened.checkDuplicate("other", 4_000_000_000L));
        DatabaseRaw.cleanupAllConnections();
    }

    @Test
    public void writeOnAConnectionClosedByCleanupThrowsToTheCaller() throws Exception {
        DatabaseRaw.dataDirectory = Files.createTempDirectory("raw").toString();
        DatabaseRaw db = DatabaseRaw.getDatabase(1401978600000L, "", "");
        DatabaseRaw.cleanupAllConnections();
        // The closed connection reaches the caller as SQLException.
        assertThrows(SQLException.class, () -> db.write(1, 0, 1401978600000L, "agent", "host", new byte[] {1}, 0));
    }
}
