package com.lorriren.asi;

import com.lorriren.asi.database.DatabaseRaw;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ASIUtil {
    /**
     * Connector and acceptor timestamps (ms) further apart than this belong to different
     * connections.
     */
    public static final long CHANNEL_MATCH_WINDOW = 60 * 1000;

    private static final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

    /**
     * Parses a day such as "2014-06-05". Returns null for text that is no such day.
     */
    public static Date stringToDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The folder of one day's hour files, in the layout DatabaseRaw writes: data/yyyy/MM/dd,
     * under the data directory when one is set.
     */
    public static String dateToPath(Calendar cal) {
        String day = String.format("%04d%s%02d%s%02d", cal.get(Calendar.YEAR), File.separator,
                cal.get(Calendar.MONTH) + 1, File.separator, cal.get(Calendar.DAY_OF_MONTH));
        String dataRoot = DatabaseRaw.dataDirectory == null ? "data"
                : DatabaseRaw.dataDirectory + File.separator + "data";
        return dataRoot + File.separator + day;
    }

    /** CPU time of the current thread in nanoseconds. */
    public static long getCPUtime() {
        return threadBean.getCurrentThreadCpuTime();
    }

    /** User time of the current thread in nanoseconds. */
    public static long getUserTime() {
        return threadBean.getCurrentThreadUserTime();
    }

    /** System time of the current thread in nanoseconds. */
    public static long getSystemTime() {
        return getCPUtime() - getUserTime();
    }

    /**
     * Whether a connector's and an acceptor's timestamps are close enough to be one connection.
     */
    public static boolean inRange(long cTs, long aTs) {
        return Math.abs(cTs - aTs) <= CHANNEL_MATCH_WINDOW;
    }

    public static void swap(String[] a, int i, int j) {
        String t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
