/*
 * Builds Windows reports in protobuf text format and stores each one deflated in a DatabaseRaw
 * hour file under the pbconv directory. It then writes PBConv.properties naming that file and runs
 * the v28 or v25 PBConv check on it. A java.util.logging handler on the PBConv and
 * ASIEvent.Windows loggers collects messages, and the tests assert on the summary lines and the
 * logged exceptions. freshFiles deletes pbconv only once per class, so the files of all tests
 * accumulate there; each store rewrites the properties file so that the next run reads the file
 * just written.
 */
package com.zenlerex.am.asi.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.lorriren.asi.database.DatabaseRaw;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both report conversion checks, started the way Base starts them, on an hour file stored the way
 * the server stores Windows reports. Each report holds a valid event, an incomplete one (filtered)
 * and one with an unsupported operation (failing); the 2.8 report adds a valid and an empty
 * (failing) state. The files stay in target/test-work/pbconv for the README's PBConv commands.
 */
public class PBConvTest {

    private static final long TS = 1402000000000L; // 2014-06-05 16:26 US/Eastern
    private static final String WHEN = "{ ts: 13046473600000 }"; // TS in ms since 1601
    /**
     * Process 4 with ts 1 is the initiator of every event.
     */
    private static final String WHO = "{ process { id: 4 ts: 1 } }";
    /**
     * Process 100 with ts 2 is the target of every event except the volume ones.
     */
    private static final String TARGET = "{ entity { process { id: 100 ts: 2 } } }";
    /**
     * A volume identified only by its id, used as the sole target in the last two tests.
     */
    private static final String VOLUME = "{ resource { storage { volume { id { lower: 7 } } } } }";

    /**
     * java.util.logging holds named loggers only weakly, so keeping them in fields keeps the added
     * handler attached.
     */
    private final Logger log = Logger.getLogger("PBConv");
    private final Logger conv = Logger.getLogger("ASIEvent.Windows");
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> logged = new ArrayList<String>();

    @BeforeClass
    public static void freshFiles() throws Exception {
        FileUtils.deleteDirectory(new File("pbconv"));
        DatabaseRaw.dataDirectory = "pbconv";
    }

    @Before
    public void captureCounts() {
        // getMessage is the raw message without parameter substitution, so the asserts only match
        // messages that were logged already formatted.
        Handler h = new Handler() {
            public void publish(LogRecord r) { logged.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        log.addHandler(h);
        conv.addHandler(h);
    }

    /**
     * Deflates the report as the server stores Windows reports, then writes one row at TS with seq
     * 1; ext selects the revision file name.
     */
    private void store(String ext, String agent, Message report) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(body)) {
            report.writeTo(z);
        }
        // The file goes under pbconv/data/2014/06/05/16.<ext>.sqlite, the hour of TS in
        // US/Eastern, which is the path the properties line below names.
        DatabaseRaw.getDatabase(TS, "Windows", ext).write(1, 0, TS, agent, "7f000001-0000-0000-0000-000000000009",
                body.toByteArray(), TS);
        properties("InputFile=pbconv/data/2014/06/05/16." + ext + ".sqlite");
    }

    private static void properties(String text) throws Exception {
        // Overwrites PBConv.properties in the working directory, the file the check reads for
        // InputFile.
        Files.write(Paths.get("PBConv.properties"), text.getBytes());
    }

    @Test
    public void v28CountsEventsAndStatesFilteredAndFailed() throws Throwable {
        com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.Builder report =
                com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.newBuilder();
        // Three events: a plain O_CR, one with flags 1 (incomplete, so filtered) and one with O_LK
        // (unsupported, so failing). Two states: a valid sys_config and an empty one that fails.
        TextFormat.merge("revision: '2.8'"
                + " item { when " + WHEN + " event { initiator " + WHO + " target " + TARGET + " operation { kind: O_CR } } }"
                + " item { when " + WHEN + " event { flags: 1 initiator " + WHO + " target " + TARGET + " operation { kind: O_CR } } }"
                + " item { when " + WHEN + " event { initiator " + WHO + " target " + TARGET + " operation { kind: O_LK } } }"
                + " item { when " + WHEN + " state { sys_config { hostname: 'pc' fqdn: 'pc.example' } } }"
                + " item { when " + WHEN + " state { } }", report);
        store("W2_10_2014-06-05", "agent-9", report.build());

        // run returns 0 even though some items fail; the failures show only in the counts.
        assertEquals(0, new com.zenlerex.am.asi.reports.v28.tests.PBConv("PBConv").run());
        // 1 of 3 gives 33.33% for each of filtered and errors; for states, 1 error of 2 gives
        // 50.00%.
        assertTrue(logged.contains("Processed 3 events, 1 (33.33%) filtered, 1 (33.33%) errors"));
        assertTrue(logged.contains("Processed 2 states, 0 (0.00%) filtered, 1 (50.00%) errors"));
    }

    @Test
    public void v25CountsEventsFilteredAndFailed() throws Throwable {
        com.zenlerex.am.asi.reports.v25.pb2message.PB2ASIEventArray.Builder report =
                com.zenlerex.am.asi.reports.v25.pb2message.PB2ASIEventArray.newBuilder();
        // The v25 layout puts the target under what, and the filtered event here is marked with
        // flags 4 instead of v28's flags 1.
        TextFormat.merge("events { who " + WHO + " when " + WHEN + " what { target " + TARGET + " operation { kind: O_CR } } }"
                + " events { who " + WHO + " when " + WHEN + " what { flags: 4 target " + TARGET + " operation { kind: O_CR } } }"
                + " events { who " + WHO + " when " + WHEN + " what { target " + TARGET + " operation { kind: O_LK } } }", report);
        store("W2_00_2014-01-31", "agent-9", report.build());

        assertEquals(0, new com.zenlerex.am.asi.reports.v25.tests.PBConv("PBConv").run());
        assertTrue(logged.contains("Processed 3 events, 1 (33.33%) filtered, 1 (33.33%) errors"));
    }

    @Test
    public void v28PrintsStatesWithoutAddressOrDataAndTakesAVolumeAloneAsTheTarget() throws Throwable {
        com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.Builder report =
                com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray.newBuilder();
        // Two adapters, one with an address suffix, and an account snapshot as states, followed by
        // an event whose only target is the volume.
        TextFormat.merge("revision: '2.8'"
                + " item { when " + WHEN + " state { net_config { adapter { devname: 'a' dispname: 'A' }"
                + " adapter { devname: 'b' dispname: 'B' addr { namesuffix: 'x' } } } } }"
                + " item { when " + WHEN + " state { account_snap { source: 'sam' } } }"
                + " item { when " + WHEN + " event { initiator " + WHO + " target " + VOLUME + " operation { kind: O_LK } } }", report);
        store("W2_10_2014-06-05", "agent-10", report.build());

        // FINE on the converter logger lets per-item output be logged; null afterwards makes the
        // level inherited again.
        conv.setLevel(Level.FINE);
        assertEquals(0, new com.zenlerex.am.asi.reports.v28.tests.PBConv("PBConv").run());
        conv.setLevel(null);
        assertTrue(logged.contains("Processed 2 states, 0 (0.00%) filtered, 0 (0.00%) errors"));
        // Both states pass without errors, and the volume-only event is logged as the
        // RuntimeException text "Undefined event".
        assertTrue(logged.contains("java.lang.RuntimeException: Undefined event"));
    }

    @Test
    public void v25TakesAVolumeAloneAsTheTarget() throws Throwable {
        com.zenlerex.am.asi.reports.v25.pb2message.PB2ASIEventArray.Builder report =
                com.zenlerex.am.asi.reports.v25.pb2message.PB2ASIEventArray.newBuilder();
        TextFormat.merge("events { who " + WHO + " when " + WHEN + " what { target " + VOLUME + " operation { kind: O_LK } } }", report);
        store("W2_00_2014-01-31", "agent-10", report.build());

        assertEquals(0, new com.zenlerex.am.asi.reports.v25.tests.PBConv("PBConv").run());
        assertTrue(logged.contains("java.lang.RuntimeException: Undefined event"));
    }

    @Test
    public void aMissingOrUnreadableInputFileStopsTheCheck() throws Throwable {
        // Without an InputFile key, the v28 check fails with a RuntimeException caused by
        // NoSuchElementException; a path to a missing file makes the v25 check fail with cause
        // IllegalArgumentException.
        properties("# no InputFile");
        try {
            new com.zenlerex.am.asi.reports.v28.tests.PBConv("PBConv").run();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NoSuchElementException);
        }
        properties("InputFile=pbconv/none.sqlite");
        try {
            new com.zenlerex.am.asi.reports.v25.tests.PBConv("PBConv").run();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
