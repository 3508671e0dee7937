package com.lorriren.asi;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ASITimerTest {

    @Test
    public void tableListsEachTimerInStartOrderWithTheTotalWallTime() throws Exception {
        ASITimer timer = new ASITimer();
        timer.startTimer(ASITimer.TOTAL);
        timer.startTimer(ASITimer.CHANNEL_MATCHING);
        // Busy until the thread has used 50 ms of CPU (at most 5 s of wall time on a loaded machine).
        long cpuStart = ASIUtil.getCPUtime(), end = System.currentTimeMillis() + 5000;
        while (ASIUtil.getCPUtime() - cpuStart < 50000000L && System.currentTimeMillis() < end) {
            Math.sqrt(end);
        }
        timer.stopTimer(ASITimer.CHANNEL_MATCHING);
        timer.stopTimer(ASITimer.TOTAL);

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            timer.printAllTimers();
        } finally {
            System.setOut(out);
        }
        String table = buf.toString();
        int total = table.indexOf(ASITimer.TOTAL);
        int matching = table.indexOf(ASITimer.CHANNEL_MATCHING);
        assertTrue(table, total > 0 && matching > total);
        assertTrue(table, table.contains("Elapsed time (wall) = 0 min. "));
        // 50 ms of CPU shows as tens of ms of CPU and wall time, so the raw readings are scaled right.
        String[] cells = table.substring(matching).split("\n")[0].split("\\|");
        double cpu = Double.parseDouble(cells[3].trim());
        double wall = Double.parseDouble(cells[4].trim());
        assertTrue(table, cpu >= 40 && cpu <= 1000 && wall >= cpu - 1 && wall <= 6000);
    }
}
