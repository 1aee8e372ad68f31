/*
 * Stand-in for com.javelin.util.logging.Logger (the javelin logging library is not served by any
 * Maven registry). This is a stand-in, not the original: it extends java.util.logging.Logger and
 * only adds what the project's code calls.
 */
package com.javelin.util.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * A java.util.logging logger registered with the javelin LogManager instead of the
 * java.util.logging one. It publishes to its own javelin handlers and, while
 * getUseGlobalHandlers is true, to the LogManager's global handlers.
 */
public class Logger extends java.util.logging.Logger {

    protected Logger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
    }

    /**
     * A null level is ignored: the logger keeps the level it has.
     */
    public void setLevel(Level level) {
        if (level != null) {
            super.setLevel(level);
        }
    }

    @Override
    public Level getLevel() {
        return Level.of(super.getLevel());
    }

    public void addHandler(Handler handler) {
        super.addHandler(handler);
    }

    public void removeHandler(Handler handler) {
        super.removeHandler(handler);
    }

    /**
     * The javelin handlers of this logger.
     */
    @Override
    public Handler[] getHandlers() {
        List<Handler> handlers = new ArrayList<Handler>();
        for (java.util.logging.Handler handler : super.getHandlers()) {
            if (handler instanceof Handler) {
                handlers.add((Handler) handler);
            }
        }
        return handlers.toArray(new Handler[0]);
    }

    public boolean getUseGlobalHandlers() {
        return true;
    }

    /**
     * Publishes the record, when its level and this logger's filter let it through, to every
     * handler of this logger and, if getUseGlobalHandlers is true, to the global handlers.
     */
    @Override
    public void log(java.util.logging.LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        java.util.logging.Filter filter = getFilter();
        if (filter != null && !filter.isLoggable(record)) {
            return;
        }
        LogRecord javelinRecord = LogRecord.of(record);
        for (Handler handler : getHandlers()) {
            handler.publish(javelinRecord);
        }
        if (getUseGlobalHandlers()) {
            for (Handler handler : LogManager.getLogManager().getGlobalHandlers()) {
                handler.publish(javelinRecord);
            }
        }
    }
}
