/*
 * Defines a closed set of two byte-order constants, each carrying a name and an integer tag, with
 * lookups by either one. Equality and hash code go by tag alone, and because the constructor is
 * private, LSBF and MSBF are the only instances. Both lookups walk the values list and return null
 * when nothing matches.
 */
package com.sydalia.javaperf.lib.io;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ByteOrder {
    public static final ByteOrder LSBF = new ByteOrder("LSBF", 1);
    public static final ByteOrder MSBF = new ByteOrder("MSBF", 0);

    private final String name;
    private final int tag;

    private ByteOrder(String name, int tag) {
        this.name = name;
        this.tag = tag;
    }

    @Override
    public int hashCode() {
        return tag;
    }

    @Override
    public boolean equals(Object that) {
        // Arguments that are not a ByteOrder fall back to Object identity, so they never compare
        // equal.
        return that instanceof ByteOrder ? equals((ByteOrder) that) : super.equals(that);
    }

    protected final boolean equals(ByteOrder that) {
        return that == this || (that != null && matchesByTag(that.tag));
    }

    public boolean matchesByName(String name) {
        // The identity check comes first, then string equality; a null name never matches, since
        // both constants have names.
        return name == this.name || (name != null && name.equals(this.name));
    }

    public boolean matchesByTag(int tag) {
        return tag == this.tag;
    }

    /**
     * Find an element by name (case sensitive).
     */
    public static ByteOrder findByName(String name) {
        ByteOrder value = null;

        for (Iterator i = values.iterator(); value == null && i.hasNext(); ) {
            ByteOrder t = (ByteOrder) i.next();

            if (t != null && t.matchesByName(name)) {
                value = t;
            }
        }

        return value;
    }

    /**
     * Find an element by tag.
     */
    public static ByteOrder findByTag(int tag) {
        ByteOrder value = null;

        // try best matched entry on list position first.
        if (tag >= 0 && tag < values.size()) {
            ByteOrder t = (ByteOrder) values.get(tag);

            if (t != null && t.matchesByTag(tag)) {
                value = t;
            }
        }

        for (Iterator i = values.iterator(); value == null && i.hasNext(); ) {
            ByteOrder t = (ByteOrder) i.next();

            if (t != null && t.matchesByTag(tag)) {
                value = t;
            }
        }

        return value;
    }

    public String getName() {
        return name;
    }

    public int getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Must stay below LSBF and MSBF: static fields initialize in textual order, so declared above
     * them the list would hold two nulls.
     */
    private static final List values = Arrays.asList(new ByteOrder[]{LSBF, MSBF});
}
