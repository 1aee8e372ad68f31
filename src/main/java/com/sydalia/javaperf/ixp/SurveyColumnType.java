/*
 * Defines a closed set of ten column constants that survey code sorts and looks up by, each
 * carrying an id, a display name and a numeric index. The private constructor limits creation to
 * the constants declared here, and the unmodifiable values list holds them in index order for
 * lookup by list position or by display name. Equality, hashing and ordering all rest on the index
 * field, so two instances with the same index count as the same column.
 */
package com.sydalia.javaperf.ixp;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fixed set of survey columns, each identified by id, name and index.
 */
public final class SurveyColumnType implements Serializable, Comparable
{
    private static final long serialVersionUID = 1L;

    /**
     * Indices start at 1 and rise by one in declaration order, and the values list repeats that
     * order.
     */
    public static final SurveyColumnType NAME = new SurveyColumnType("NAME", "Name", 1);
    public static final SurveyColumnType INVOCATION_COUNT = new SurveyColumnType("INVOCATION_COUNT", "InvocationCount", 2);
    public static final SurveyColumnType RESPONSE_TIME = new SurveyColumnType("RESPONSE_TIME", "ResponseTime", 3);
    public static final SurveyColumnType WORK_TIME = new SurveyColumnType("WORK_TIME", "WorkTime", 4);
    public static final SurveyColumnType LAST_CHANGED_BY = new SurveyColumnType("LAST_CHANGED_BY", "LastChangedBy", 5);
    public static final SurveyColumnType CALLEE_SEQUENCE = new SurveyColumnType("CALLEE_SEQUENCE", "CalleeSequence", 6);
    public static final SurveyColumnType INVOCATION_TYPE = new SurveyColumnType("INVOCATION_TYPE", "InvocationType", 7);
    public static final SurveyColumnType INSTRUMENTATION_TYPE = new SurveyColumnType("INSTRUMENTATION_TYPE", "InstrumentationType", 8);
    public static final SurveyColumnType INSTRUMENTATION_ENABLED = new SurveyColumnType("INSTRUMENTATION_ENABLED", "InstrumentationEnabled", 9);
    public static final SurveyColumnType MEAN_RESPONSE_TIME = new SurveyColumnType("MEAN_RESPONSE_TIME", "MeanResponseTime", 10);

    /**
     * Unmodifiable, so getValues can hand out this shared list without callers altering it.
     */
    private static final List values =
        Collections.unmodifiableList(Arrays.asList(
            new Object[] { NAME,
                            INVOCATION_COUNT,
                            RESPONSE_TIME,
                            WORK_TIME,
                            LAST_CHANGED_BY,
                            CALLEE_SEQUENCE,
                            INVOCATION_TYPE,
                            INSTRUMENTATION_TYPE,
                            INSTRUMENTATION_ENABLED,
                            MEAN_RESPONSE_TIME }
            ));

    public final String id;
    public final String name;
    public final int index;

    private SurveyColumnType(final String id, final String name,
                             final int index)
    {
        this.id = id;
        this.name = name;
        this.index = index;
    }

    public static List getValues()
    {
        return values;
    }

    /**
     * Looks up by position in the values list, not by the index field: findByIndex(0) returns
     * NAME, whose index is 1, and findByIndex(9) returns MEAN_RESPONSE_TIME, while 10 or any
     * negative number gives null.
     */
    public static SurveyColumnType findByIndex(final int i)
    {
        if (i < 0 || i >= values.size())
        {
            return null;
        }

        return (SurveyColumnType) values.get(i);
    }

    /**
     * Matches the display name such as "InvocationCount", not the id; the match is case-sensitive,
     * and a null or unknown string returns null.
     */
    public static SurveyColumnType findByName(final String s)
    {
        Iterator iterator = values.iterator();
        while (iterator.hasNext())
        {
            SurveyColumnType validicityIndicator = (SurveyColumnType) iterator.next();
            if (validicityIndicator != null && validicityIndicator.name.equals(s))
            {
                return validicityIndicator;
            }
        }

        return null;
    }

    /**
     * Orders by index, e.g. NAME against WORK_TIME gives 1 - 4 = -3. Null sorts below every
     * column, and objects of other classes are ordered by comparing class names.
     */
    public int compareTo(final Object that)
    {
        if (that == this)
        {
            return 0;
        }

        if (that == null)
        {
            return 1;
        }
        else if (that instanceof SurveyColumnType)
        {
            return index - ((SurveyColumnType) that).index;
        }
        else
        {
            return getClass().getName().compareTo(that.getClass().getName());
        }
    }

    /**
     * Other instances of this type are compared by index through the typed overload; anything else
     * falls back to Object identity, which then yields false.
     */
    public boolean equals(final Object that)
    {
        if (that instanceof SurveyColumnType)
        {
            return equals((SurveyColumnType) that);
        }
        else
        {
            return super.equals(that);
        }
    }

    public boolean equals(final SurveyColumnType that)
    {
        if (that == this)
        {
            return true;
        }

        if (that == null)
        {
            return false;
        }

        return index == that.index;
    }

    /**
     * Returns the index, consistent with equals comparing only the index.
     */
    public int hashCode()
    {
        return index;
    }

    public String toString()
    {
        return name;
    }
}
