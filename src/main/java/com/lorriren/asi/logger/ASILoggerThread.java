package com.lorriren.asi.logger;

import com.zenlerex.am.zwutils.Logging.LogUtils.BufferedHandler;
import com.zenlerex.am.zwutils.Logging.LogUtils.CaptureGroupFilter;

import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Takes over the console output of every log group: records are buffered, captured under the
 * server's group and written out once a second, and once more at shutdown.
 */
public class ASILoggerThread extends Thread {
    public static final String LogGroup = "Server";
    static final long FLUSH_INTERVAL = 1000;

    private final BufferedHandler handler = new BufferedHandler(new ConsoleHandler());

    public ASILoggerThread() {
        super("ASILogger");
        setDaemon(true);
        handler.getHandler().setFilter(new CaptureGroupFilter(Logger.getLogger(LogGroup)));
    }

    @Override
    public void run() {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) {
            root.removeHandler(h);
        }
        root.addHandler(handler);
        Runtime.getRuntime().addShutdownHook(new Thread(this::flushIfOpen));
        while (true) {
            try {
                Thread.sleep(FLUSH_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
            handler.flush();
        }
    }

    /**
     * The logging system closes its handlers at exit too, in a hook of its own: flush only while
     * the handler is still attached, which its close cannot overtake while the lock is held.
     */
    private void flushIfOpen() {
        synchronized (handler) {
            if (Arrays.asList(Logger.getLogger("").getHandlers()).contains(handler)) {
                handler.flush();
            }
        }
    }
}
