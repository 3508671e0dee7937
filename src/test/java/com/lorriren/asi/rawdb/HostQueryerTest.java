/*
 * Writes five rows into a fresh DatabaseRaw hour file in a temporary directory, closes the
 * connections, locates the written .sqlite file and reads it back through HostQueryer. The test
 * expects get_all_agent_ids_host_ids to give each distinct (agent, host) pair once, in the order
 * first stored, with the two lists in step. It expects get_events_from_agent_id_and_host_id to
 * return one pair's data in stored order, whatever the timestamps.
 */
package com.lorriren.asi.rawdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorriren.asi.database.DatabaseRaw;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

public class HostQueryerTest {

    @Test
    public void pairsAreDistinctAndInStepAndEventsComeInStoredOrder() throws Exception {
        // Closes any open databases before dataDirectory is changed.
        DatabaseRaw.cleanupAllConnections();
        DatabaseRaw.dataDirectory = Files.createTempDirectory("queryer").toString();
        long ts = 1401978600000L;
        DatabaseRaw db = DatabaseRaw.getDatabase(ts, "Linux", "L");
        String[][] rows = { { "a1", "h1", "x1" }, { "a2", "h2", "y1" }, { "a1", "h1", "x2" }, { "a1", "h2", "z1" },
                { "a1", "h1", "x3" } };
        for (int i = 0; i < rows.length; i++) {
            // a falling timestamp, so only the stored order gives x1, x2, x3
            db.write(i, 0, ts - i, rows[i][0], rows[i][1], rows[i][2].getBytes(), ts);
        }
        // Closes the writer's connections before HostQueryer opens the same file.
        DatabaseRaw.cleanupAllConnections();
        String dbFile;
        try (Stream<Path> files = Files.walk(Paths.get(DatabaseRaw.dataDirectory))) {
            dbFile = files.filter(p -> p.toString().endsWith(".sqlite")).findFirst().get().toString();
        }

        HostQueryer queryer = new HostQueryer(dbFile);
        List<String> agentIds = new ArrayList<String>(), hostIds = new ArrayList<String>();
        // First-seen pairs are (a1,h1), (a2,h2) and (a1,h2); the later (a1,h1) rows are not listed
        // again.
        queryer.get_all_agent_ids_host_ids(agentIds, hostIds);
        assertEquals(Arrays.asList("a1", "a2", "a1"), agentIds);
        assertEquals(Arrays.asList("h1", "h2", "h2"), hostIds);

        // Each array is a host followed by the data expected for a1 on it: x1, x2, x3 on h1 and z1
        // on h2.
        for (String[] expected : new String[][] { { "h1", "x1", "x2", "x3" }, { "h2", "z1" } }) {
            ResultSet rs = queryer.get_events_from_agent_id_and_host_id("a1", expected[0]);
            List<String> data = new ArrayList<String>();
            while (rs.next()) {
                data.add(new String(rs.getBytes(1)));
            }
            assertEquals(Arrays.asList(expected).subList(1, expected.length), data);
        }
        // An agent id containing quotes and an always-true clause returns no rows, so the id is
        // matched only as a literal value.
        assertFalse(queryer.get_events_from_agent_id_and_host_id("a1' or '1'='1", "h1").next());
        queryer.cleanup();
    }
}
