/*
 * Defines this package's own level type as a subclass of the com.javelin logging level, with one
 * constant for each standard library level built from that level's name and numeric value. It also
 * maps level names to levels. Both parsers pass the input through EnhancedString.upper and compare
 * it with the constants' names in the same fixed order. parse returns the library's own constant
 * and parseLevel returns this class's constant.
 */
package com.sydalia.shared.util.logger;

import com.sydalia.shared.util.string.EnhancedString;

public class Level extends com.javelin.util.logging.Level {
  
    /**
     * Package-private, so new levels can only be created from inside this package.
     */
    Level(String level, int value) {
      super(level, value);
    }
    
    /**
     * Copies the name and numeric value of an existing library level; a null argument fails with a
     * NullPointerException when toString is called.
     */
    Level(com.javelin.util.logging.Level level) {
        super(level.toString(), level.intValue());
      }
  
    
    /**
     * Each constant takes its name and value from the library constant of the same name, so
     * intValue comparisons against library levels agree.
     */
    public static final Level ALL =
    new Level(com.javelin.util.logging.Level.ALL.toString(), com.javelin.util.logging.Level.ALL.intValue());
    public static final Level FINEST =
    new Level(com.javelin.util.logging.Level.FINEST.toString(), com.javelin.util.logging.Level.FINEST.intValue());
    public static final Level FINER =
    new Level(com.javelin.util.logging.Level.FINER.toString(), com.javelin.util.logging.Level.FINER.intValue());
    public static final Level FINE =
    new Level(com.javelin.util.logging.Level.FINE.toString(), com.javelin.util.logging.Level.FINE.intValue());
    public static final Level CONFIG =
    new Level(com.javelin.util.logging.Level.CONFIG.toString(), com.javelin.util.logging.Level.CONFIG.intValue());
    public static final Level INFO =
    new Level(com.javelin.util.logging.Level.INFO.toString(), com.javelin.util.logging.Level.INFO.intValue());
    public static final Level WARNING =
    new Level(com.javelin.util.logging.Level.WARNING.toString(), com.javelin.util.logging.Level.WARNING.intValue());
    public static final Level SEVERE =
    new Level(com.javelin.util.logging.Level.SEVERE.toString(), com.javelin.util.logging.Level.SEVERE.intValue());
    public static final Level OFF =
    new Level(com.javelin.util.logging.Level.OFF.toString(), com.javelin.util.logging.Level.OFF.intValue());
  
  
    /**
     * Returns null for null input and for any name not listed below; OFF is not among the names
     * checked, so "OFF" also yields null.
     */
    public static com.javelin.util.logging.Level parse(String string) {
        if (string == null)
            return null;
        // The input is normalised once here, and every comparison below uses this normalised
        // string.
        string = EnhancedString.upper(string);
        
        if (ALL.toString().equals(string))
            return com.javelin.util.logging.Level.ALL;
        if (CONFIG.toString().equals(string))
            return com.javelin.util.logging.Level.CONFIG;
        if (FINE.toString().equals(string))
            return com.javelin.util.logging.Level.FINE;
        if (FINER.toString().equals(string))
            return com.javelin.util.logging.Level.FINER;
        if (FINEST.toString().equals(string))
            return com.javelin.util.logging.Level.FINEST;
        if (INFO.toString().equals(string))
            return com.javelin.util.logging.Level.INFO;
        if (WARNING.toString().equals(string))
            return com.javelin.util.logging.Level.WARNING;
        if (SEVERE.toString().equals(string))
            return com.javelin.util.logging.Level.SEVERE;
        
        return null;
    }
  
  
    /**
     * Uses the same matching as parse, but returns this class's constants instead of the library
     * instances; null and unmatched input still give null.
     */
    public static Level parseLevel(String string) {
        if (string == null)
            return null;
        string = EnhancedString.upper(string);
        
        if (ALL.toString().equals(string))
            return ALL;
        if (CONFIG.toString().equals(string))
            return CONFIG;
        if (FINE.toString().equals(string))
            return FINE;
        if (FINER.toString().equals(string))
            return FINER;
        if (FINEST.toString().equals(string))
            return FINEST;
        if (INFO.toString().equals(string))
            return INFO;
        if (WARNING.toString().equals(string))
            return WARNING;
        if (SEVERE.toString().equals(string))
            return SEVERE;
        
        return null;
    }
}
