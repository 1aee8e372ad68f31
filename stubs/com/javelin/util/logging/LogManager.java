/*
 * Stand-in for com.javelin.util.logging.LogManager (the javelin logging library is not served by
 * any Maven registry). This is a stand-in, not the original.
 */
package com.javelin.util.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Registry of the named javelin loggers and holder of the logging properties.
 * <p>
 * The properties are read from the file named by the system property "logging.properties" when
 * the manager is first used (if that file exists), and again by readConfiguration. They give
 * "NAME.level" for the logger NAME, "HANDLERCLASS.level" / ".formatter" for handlers, and
 * "handlers", a comma or space separated list of handler classes that make up the global
 * handlers, which loggers using global handlers publish to as well.
 */
public class LogManager {

    static final String CONFIG_FILE_PROPERTY = "logging.properties";

    private static LogManager manager;

    private final Hashtable<String, Logger> m_loggers = new Hashtable<String, Logger>();
    private Properties m_props = new Properties();
    private List<Handler> m_globalHandlers;

    protected LogManager() {
    }

    public static synchronized LogManager getLogManager() {
        if (manager == null) {
            manager = new LogManager();
            String fileName = System.getProperty(CONFIG_FILE_PROPERTY);
            if (fileName != null && new File(fileName).isFile()) {
                try (InputStream in = new FileInputStream(fileName)) {
                    manager.readConfiguration(in);
                }
                catch (IOException ex) {
                    System.err.println("Cannot read logging configuration " + fileName + ": " + ex);
                }
            }
        }
        return manager;
    }

    /**
     * Registers the logger under its name; false when a logger of that name is already there.
     */
    public synchronized boolean addLogger(Logger logger) {
        String name = logger.getName();
        if (name == null) {
            throw new NullPointerException("logger name");
        }
        if (m_loggers.containsKey(name)) {
            return false;
        }
        m_loggers.put(name, logger);
        return true;
    }

    public synchronized Logger getLogger(String name) {
        return m_loggers.get(name);
    }

    public synchronized Enumeration<String> getLoggerNames() {
        return new Hashtable<String, Logger>(m_loggers).keys();
    }

    /**
     * The level configured for the named logger ("NAME.level"), or null when none is configured
     * or it is not a level.
     */
    public Level getLevel(String name) {
        return getLevelProperty(name + ".level", null);
    }

    /**
     * Replaces the properties by those read from the stream, sets the configured levels of the
     * registered loggers, and drops the global handlers so that they are built again from the new
     * properties. A stream that cannot be read is reported on System.err and leaves the previous
     * properties.
     */
    public void readConfiguration(InputStream in) {
        Properties props = new Properties();
        try {
            props.load(in);
        }
        catch (IOException ex) {
            System.err.println("Cannot read logging configuration: " + ex);
            return;
        }
        List<Logger> loggers;
        synchronized (this) {
            m_props = props;
            removeAllGlobalHandlers();
            loggers = new ArrayList<Logger>(m_loggers.values());
        }
        for (Logger logger : loggers) {
            Level level = getLevel(logger.getName());
            if (level != null) {
                logger.setLevel(level);
            }
        }
    }

    public synchronized String getProperty(String name) {
        return m_props.getProperty(name);
    }

    /**
     * Closes and forgets the global handlers.
     */
    public synchronized void removeAllGlobalHandlers() {
        if (m_globalHandlers != null) {
            for (Handler handler : m_globalHandlers) {
                handler.close();
            }
        }
        m_globalHandlers = new ArrayList<Handler>();
    }

    /**
     * The global handlers, built from the "handlers" property on first use.
     */
    synchronized Handler[] getGlobalHandlers() {
        if (m_globalHandlers == null) {
            m_globalHandlers = new ArrayList<Handler>();
            String names = getProperty("handlers");
            if (names != null) {
                for (String name : names.trim().split("[,\\s]+")) {
                    if (name.length() == 0) {
                        continue;
                    }
                    try {
                        m_globalHandlers.add((Handler) Class.forName(name).getDeclaredConstructor().newInstance());
                    }
                    catch (Exception ex) {
                        System.err.println("Cannot create global log handler " + name + ": " + ex);
                    }
                }
            }
        }
        return m_globalHandlers.toArray(new Handler[0]);
    }

    Level getLevelProperty(String name, Level defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Level.parse(value.trim());
        }
        catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    Formatter getFormatterProperty(String name, Formatter defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return (Formatter) Class.forName(value.trim()).getDeclaredConstructor().newInstance();
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }

    int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
