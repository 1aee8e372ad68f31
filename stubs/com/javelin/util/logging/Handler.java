/*
 * Stand-in for com.javelin.util.logging.Handler (the javelin logging library is not served by any
 * Maven registry). This is a stand-in, not the original: it extends java.util.logging.Handler.
 */
package com.javelin.util.logging;

/**
 * Publishes javelin records; records coming from java.util.logging are published as javelin
 * records. Level, filter and formatter are kept by java.util.logging.Handler.
 */
public abstract class Handler extends java.util.logging.Handler {

    public abstract void publish(LogRecord record);

    @Override
    public void publish(java.util.logging.LogRecord record) {
        publish(LogRecord.of(record));
    }

    @Override
    public Level getLevel() {
        return Level.of(super.getLevel());
    }
}
