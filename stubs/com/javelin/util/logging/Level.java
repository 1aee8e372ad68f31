/*
 * Stand-in for com.javelin.util.logging.Level (the javelin logging library is not served by any
 * Maven registry). This is a stand-in, not the original: it extends java.util.logging.Level and
 * only adds what the project's code calls.
 */
package com.javelin.util.logging;

/**
 * Logging level with the same names and values as java.util.logging.Level, typed so that the
 * constants are javelin levels.
 */
public class Level extends java.util.logging.Level {

    private static final long serialVersionUID = 1L;

    public static final Level OFF = new Level("OFF", java.util.logging.Level.OFF.intValue());
    public static final Level SEVERE = new Level("SEVERE", java.util.logging.Level.SEVERE.intValue());
    public static final Level WARNING = new Level("WARNING", java.util.logging.Level.WARNING.intValue());
    public static final Level INFO = new Level("INFO", java.util.logging.Level.INFO.intValue());
    public static final Level CONFIG = new Level("CONFIG", java.util.logging.Level.CONFIG.intValue());
    public static final Level FINE = new Level("FINE", java.util.logging.Level.FINE.intValue());
    public static final Level FINER = new Level("FINER", java.util.logging.Level.FINER.intValue());
    public static final Level FINEST = new Level("FINEST", java.util.logging.Level.FINEST.intValue());
    public static final Level ALL = new Level("ALL", java.util.logging.Level.ALL.intValue());

    private static final Level[] KNOWN = {OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST, ALL};

    protected Level(String name, int value) {
        super(name, value);
    }

    /**
     * Gives the javelin level for any java.util.logging level: the level itself when it already is
     * one, the constant of the same name and value, or a new level with that name and value.
     */
    public static Level of(java.util.logging.Level level) {
        if (level == null || level instanceof Level) {
            return (Level) level;
        }
        for (Level known : KNOWN) {
            if (known.intValue() == level.intValue() && known.getName().equals(level.getName())) {
                return known;
            }
        }
        return new Level(level.getName(), level.intValue());
    }

    /**
     * Parses a level name or integer value the way java.util.logging.Level.parse does, returning
     * a javelin level.
     */
    public static Level parse(String name) throws IllegalArgumentException {
        return of(java.util.logging.Level.parse(name));
    }
}
