/*
 * Defines a fixed set of eight named trace levels as constants, where a smaller level number marks
 * a more severe message, and lets a level be looked up by its exact name.
 */
package com.sydalia.javaperf.bootstrap.lib.trace;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class BootstrapTraceLevel
{
    /**
     * Scans the levels in order and compares names case-sensitively, returning null for an unknown
     * or null name, which callers must handle.
     */
    public static BootstrapTraceLevel findByName(String name)
    {
        for (Iterator itr = values.iterator(); itr.hasNext();)
        {
            BootstrapTraceLevel level = (BootstrapTraceLevel) itr.next();
            if (level.name.equals(name))
                return level;
        }

        return null;
    }

    public final static BootstrapTraceLevel FATAL = new BootstrapTraceLevel("FATAL", 0);
    public final static BootstrapTraceLevel ERROR = new BootstrapTraceLevel("ERROR", 1);
    public final static BootstrapTraceLevel SYSTEM = new BootstrapTraceLevel("SYSTEM", 2);
    public final static BootstrapTraceLevel WARNING = new BootstrapTraceLevel("WARNING", 3);
    public final static BootstrapTraceLevel INFO = new BootstrapTraceLevel("INFO", 4);
    public final static BootstrapTraceLevel DEBUG = new BootstrapTraceLevel("DEBUG", 5);
    public final static BootstrapTraceLevel VERBOSE = new BootstrapTraceLevel("VERBOSE", 6);
    public final static BootstrapTraceLevel DIAGNOSTIC = new BootstrapTraceLevel("DIAGNOSTIC", 7);
    /**
     * Must stay after the constants: static fields initialise in text order, so if this were
     * placed earlier the list would hold nulls and findByName would throw a NullPointerException.
     */
    private final static List values = Collections.unmodifiableList(Arrays.asList(new Object[]{FATAL, ERROR, SYSTEM, WARNING, INFO, DEBUG, VERBOSE, DIAGNOSTIC}));

    private BootstrapTraceLevel(String name, int level)
    {
        this.name = name;
        this.level = level;
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    /**
     * Any other object falls through to Object.equals, which tests identity and so gives false
     * here.
     */
    public boolean equals(Object that)
    {
        if (that instanceof BootstrapTraceLevel)
        {
            return equals((BootstrapTraceLevel) that);
        }
        else
        {
            return super.equals(that);
        }
    }

    public boolean equals(BootstrapTraceLevel that)
    {
        if (that == this)
        {
            return true;
        }
        else if (that == null)
        {
            return false;
        }
        else
        {
            // Equality and hashCode both rest on the name alone, so the level number plays no
            // part; the == test also covers two null names.
            return (name == that.name) || (name != null && name.equals(that.name));
        }
    }

    public String toString()
    {
        return name;
    }

    public final String name;
    public final int level;
}
