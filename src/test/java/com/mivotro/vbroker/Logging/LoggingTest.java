/*
 * Checks how LogRegistry builds loggers from vbroker properties for its two back ends. Each
 * back-end test sets a level, an enable flag, a factory class and a named output whose class is
 * one of the two recorders, then reads what the recorder collected. The recorders keep their lines
 * in static lists, so the exact counts rely on each back end being used by one test only. Other
 * tests cover the stderr appender, the legacy output file key, LogFactoryImpl reading system
 * properties, and an unknown factory class that fails only once logging is enabled.
 */
package com.mivotro.vbroker.Logging;

import static org.junit.Assert.*;

import com.mivotro.vbroker.Logging.core.LogFactoryImpl;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;
import com.mivotro.vbroker.util.VBLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.omg.CORBA.INITIALIZE;

public class LoggingTest {

    /** A log4j appender named by "log4j.appender.&lt;name&gt;". */
    public static class Log4JRecorder extends AppenderSkeleton {
        /**
         * Static so the test can read what the back end's own appender instance wrote; the list is
         * never cleared.
         */
        static final List<String> lines = new ArrayList<String>();

        protected void append(LoggingEvent event) {
            // Logger name, level and message, the format the shared assertions match.
            lines.add(event.getLoggerName() + " " + event.getLevel() + " " + event.getRenderedMessage());
        }

        public boolean requiresLayout() {
            // No layout is needed because append builds its own text.
            return false;
        }

        public void close() {
        }
    }

    /** A java.util.logging handler named by "java.handler.&lt;name&gt;". */
    public static class JavaRecorder extends Handler {
        static final List<String> lines = new ArrayList<String>();

        public void publish(LogRecord record) {
            // getMessage gives the unformatted message, so jul lines match the same pattern as
            // log4j lines.
            lines.add(record.getLoggerName() + " " + record.getLevel() + " " + record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    }

    /**
     * Names one output "rec" under outputKey and maps it to the recorder class under
     * outputClassKey; warning level and enable=true make the registry build loggers at once.
     */
    static LogRegistry registry(String app, String factory, String outputKey, String outputClassKey,
                                String recorder) {
        Properties p = new Properties();
        p.setProperty("vbroker.orb.logger.appName", app);
        p.setProperty("vbroker.log.factory.classname", factory);
        p.setProperty(outputKey, "rec");
        p.setProperty(outputClassKey, recorder);
        p.setProperty("vbroker.log.logLevel", "warning");
        p.setProperty("vbroker.log.enable", "true");
        return new LogRegistry(new PropertyManager(p), 0);
    }

    /** Root logger at WARN and a service's handler below it: WARN and ERR written, INFO not. */
    static void writesAtAndAboveTheLevel(LogRegistry registry, List<String> lines, String app) {
        // The observer's _logger is filtered at warning level, so ERR and WARN pass and INFO does
        // not.
        LoggerObserverImpl root = registry.getLogObserverInstance(LogRegistry.ROOT_LOGGER);
        assertTrue(root._logger.isLoggingAllowed(VBLogLevel.ERR));
        assertTrue(root._logger.isLoggingAllowed(VBLogLevel.WARN));
        assertFalse(root._logger.isLoggingAllowed(VBLogLevel.INFO));
        root._logger.warning(null, "w1");
        // Below the level, so it must not reach the recorder.
        root._logger.info(null, "i1");

        // The handler name is the root logger's name, app plus .orb_0, followed by the filter path
        // for "svc".
        String name = app + ".orb_0.vbroker.log.default.filter.svc";
        BasicLoggingHandler handler = new BasicLoggingHandler(name, true, true, registry);
        registry.registerLoggingHandler("svcLogger", handler);
        LoggerObserverImpl svc = registry.getLogObserverInstance("svcLogger");
        // err looks up the message key "open_file_err" and fills in "f.log", giving "Error opening
        // file f.log"; the second string does not appear in the text.
        svc._logger.err("open_file_err", "unused", new Object[] { "f.log" }, null);
        // Debug is below warning, so only w1 and the err line are recorded.
        svc._logger.debug("d1");

        assertEquals(lines.toString(), 2, lines.size());
        // The part between the level and ",w1" is left open with .*; only the logger name and
        // level are fixed.
        assertTrue(lines.get(0), lines.get(0).matches(app + "\\.orb_0 WARN .*,w1"));
        // java.util.logging names the error level SEVERE, so it is rewritten to ERR and one
        // assertion serves both back ends.
        assertEquals(name + " ERR Error opening file f.log", lines.get(1).replace("SEVERE", "ERR"));

        // the observers follow the properties
        registry.getPropertyManager().setProperty("vbroker.log.enable", "false");
        // Turning enable off through the property manager drops each observer's logger at once,
        // without any further call.
        assertNull(svc._logger);
        assertNull(root._logger);
    }

    @Test
    public void log4jBackEnd() {
        writesAtAndAboveTheLevel(registry("l4j", "com.mivotro.vbroker.Logging.impl.log4j.Log4JFactory",
                                          "vbroker.log.default.appenders", "log4j.appender.rec",
                                          Log4JRecorder.class.getName()),
                                 Log4JRecorder.lines, "l4j");
    }

    @Test
    public void javaUtilLoggingBackEnd() {
        writesAtAndAboveTheLevel(registry("jul", "com.mivotro.vbroker.Logging.impl.java.JavaFactory",
                                          "vbroker.log.default.handlers", "java.handler.rec",
                                          JavaRecorder.class.getName()),
                                 JavaRecorder.lines, "jul");
    }

    @Test
    public void stderrAppenderWritesToStandardError() {
        // System.err is restored in finally so that a failure does not leave later output going
        // into the buffer.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(buf, true));
        try {
            // Takes the log4j factory's appender named "stderr" and sends it one ERROR event; it
            // must write to System.err as set at that moment, which is the buffer.
            new com.mivotro.vbroker.Logging.impl.log4j.Log4JFactory()
                .getAppenderInstance("stderr", new LogRegistry(new PropertyManager(new Properties()), 5))
                .doAppend(new LoggingEvent("t", org.apache.log4j.Logger.getLogger("stderrTest"),
                                           org.apache.log4j.Level.ERROR, "to stderr", null));
        } finally {
            System.setErr(err);
        }
        assertTrue(buf.toString(), buf.toString().contains("to stderr"));
    }

    @Test
    public void legacyOutputKeyWritesTheNamedFile() throws Exception {
        java.io.File file = java.io.File.createTempFile("orb", ".log");
        file.deleteOnExit();
        Properties p = new Properties();
        // Only the older output key names the file; with no factory set, the root logger still
        // writes the warning there.
        p.setProperty("vbroker.orb.logger.output", file.getPath());
        p.setProperty("vbroker.log.enable", "true");
        new LogRegistry(new PropertyManager(p), 0).getLogObserverInstance(LogRegistry.ROOT_LOGGER)
            ._logger.warning(null, "to the file");
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("to the file"));
    }

    @Test
    public void logFactoryGivesEnabledNamedLoggersFromTheNamedFactory() {
        // LogFactoryImpl reads system properties rather than a PropertyManager, so the settings go
        // there and are cleared in finally to keep them from other tests.
        System.setProperty("vbroker.log.default.filter.lft.enable", "true");
        System.setProperty("vbroker.log.default.filter.lft.logLevel", "info");
        try {
            LogFactoryImpl factory = new LogFactoryImpl();
            VBLogger logger = factory.getLogger("lft");
            assertTrue(logger instanceof com.mivotro.vbroker.Logging.impl.log4j.Log4JLogger);
            // A second request for the same name returns the same instance.
            assertSame(logger, factory.getLogger("lft"));
            assertTrue(logger.isLoggingAllowed(VBLogLevel.INFO));
            assertFalse(logger.isLoggingAllowed(VBLogLevel.DEBUG));
            // A name without an enable property gets no logger.
            assertNull(factory.getLogger("notEnabled"));

            System.setProperty("vbroker.log.factory.classname", "no.such.Factory");
            try {
                // A fresh factory reads the bad class name and must fail with INITIALIZE when
                // asked for a logger.
                new LogFactoryImpl().getLogger("lft");
                fail();
            } catch (INITIALIZE expected) {
            }
        } finally {
            System.clearProperty("vbroker.log.factory.classname");
            System.clearProperty("vbroker.log.default.filter.lft.enable");
            System.clearProperty("vbroker.log.default.filter.lft.logLevel");
        }
    }

    @Test
    public void aBadBackEndNameFailsOnlyWhenLoggingIsOn() {
        Properties p = new Properties();
        p.setProperty("vbroker.log.factory.classname", "no.such.Factory");
        PropertyManager pm = new PropertyManager(p);
        LogRegistry registry = new LogRegistry(pm, 7);
        // With logging not enabled the registry never loads the factory, so the bad name causes no
        // error and the root observer has no logger.
        assertNull(registry.getLogObserverInstance(LogRegistry.ROOT_LOGGER)._logger);
        try {
            // Enabling through the property manager triggers the load, which fails with INITIALIZE
            // naming the class.
            pm.setProperty("vbroker.log.enable", "true");
            fail();
        } catch (INITIALIZE e) {
            assertTrue(e.getMessage().contains("no.such.Factory"));
        }
    }
}
