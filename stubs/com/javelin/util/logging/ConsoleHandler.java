/*
 * Stand-in for com.javelin.util.logging.ConsoleHandler (the javelin logging library is not served
 * by any Maven registry). This is a stand-in, not the original.
 */
package com.javelin.util.logging;

/**
 * Writes records to System.err. The level and formatter may be set in the LogManager properties
 * as com.javelin.util.logging.ConsoleHandler.level and .formatter.
 */
public class ConsoleHandler extends StreamHandler {

    public ConsoleHandler() {
        LogManager manager = LogManager.getLogManager();
        String prefix = getClass().getName();
        setLevel(manager.getLevelProperty(prefix + ".level", Level.INFO));
        setFormatter(manager.getFormatterProperty(prefix + ".formatter", new SimpleFormatter()));
        setOutputStream(System.err);
    }

    /**
     * Flushes only: System.err stays open.
     */
    @Override
    public void close() {
        flush();
    }
}
