/*
 * Runs an ASILoggerThread with System.err redirected to a buffer and logs through a GroupLogger
 * named DBWriter. The test expects the Info record to reach stderr only some time later, tagged
 * Server[DBWriter], and the Fine record never to appear.
 */
package com.lorriren.asi.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlerex.am.zwutils.Logging.GroupLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ASILoggerThreadTest {

    @Test
    public void groupRecordsAreHeldUntilTheFlushAndCapturedUnderTheServerGroup() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Replaces System.err for the whole JVM; autoflush makes each write land in the buffer
        // without an explicit flush.
        System.setErr(new PrintStream(err, true));
        ASILoggerThread thread = new ASILoggerThread();
        thread.start();
        // Gives the thread time to start before any record is logged.
        Thread.sleep(100);

        GroupLogger log = new GroupLogger("DBWriter");
        log.Info("stored %d requests", 3);
        log.Fine("not shown at the default level");
        assertFalse(err.toString().contains("stored 3 requests"));

        // Polls up to 30 times, 100 ms apart (about three seconds), for the held record to be
        // flushed.
        for (int i = 0; i < 30 && !err.toString().contains("stored 3 requests"); i++) {
            Thread.sleep(100);
        }
        String out = err.toString();
        assertTrue(out, out.contains("stored 3 requests"));
        assertTrue(out, out.contains("Server[DBWriter]"));
        assertFalse(out, out.contains("not shown"));
    }
}
