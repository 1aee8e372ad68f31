/*
 * Defines a closed set of three tree node kinds, invocation type, method and package, each
 * carrying an id, a display name and an index. It follows the same pattern as the column type: a
 * private constructor, an unmodifiable values list for lookup by position or name, and equality,
 * hashing and ordering based only on the index.
 */
package com.sydalia.javaperf.ixp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fixed set of tree node kinds, each identified by id, name and index.
 */
public final class TreeNodeType
{
    private static final long serialVersionUID = 1L;

    /**
     * Indices run 0 to 2 in the same order as the values list, so findByIndex(i) returns the node
     * whose index is i.
     */
    public static final TreeNodeType INVOCATION_TYPE = new TreeNodeType("INVOCATION_TYPE", "INVOCATION_TYPE", 0);
    public static final TreeNodeType METHOD = new TreeNodeType("METHOD", "METHOD", 1);
    public static final TreeNodeType PACKAGE = new TreeNodeType("PACKAGE", "PACKAGE", 2);

    private static final List values =
            Collections.unmodifiableList(Arrays.asList(
                new Object[] {  TreeNodeType.INVOCATION_TYPE,
                                TreeNodeType.METHOD,
                                TreeNodeType.PACKAGE }
                ));

    public final String id;
    public final String name;
    public final int index;

    private TreeNodeType(final String id, final String name,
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


    public static TreeNodeType findByIndex(final int i)
    {
        if (i < 0 || i >= values.size())
        {
            return null;
        }

        return (TreeNodeType) values.get(i);
    }


    /**
     * Matches on name, which for these three constants equals the id; a null or unknown string
     * returns null.
     */
    public static TreeNodeType findByName(final String s)
    {
        Iterator iterator = values.iterator();
        while (iterator.hasNext())
        {
            TreeNodeType validicityIndicator = (TreeNodeType) iterator.next();
            if (validicityIndicator != null && validicityIndicator.name.equals(s))
            {
                return validicityIndicator;
            }
        }

        return null;
    }


    /**
     * Ordering by index puts INVOCATION_TYPE before METHOD before PACKAGE; null sorts below any
     * node, and other classes are ordered by class name.
     */
    public int compareTo(final Object that)
    {
        if (that == this)
        {
            return 0;
        }

        //noinspection ConstantConditions
        if (that == null)
        {
            return 1;
        }
        else if (that instanceof TreeNodeType)
        {
            return index - ((TreeNodeType) that).index;
        }
        else
        {
            return getClass().getName().compareTo(that.getClass().getName());
        }
    }


    /**
     * Instances of this type compare by index; anything else falls back to Object identity and so
     * yields false.
     */
    public boolean equals(final Object that)
    {
        if (that instanceof TreeNodeType)
        {
            return equals((TreeNodeType) that);
        }
        else
        {
            return super.equals(that);
        }
    }


    public boolean equals(final TreeNodeType that)
    {
        if (that == this)
        {
            return true;
        }

        //noinspection ConstantConditions
        if (that == null)
        {
            return false;
        }

        return index == that.index;
    }


    /**
     * The hash is the index, matching equals.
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
