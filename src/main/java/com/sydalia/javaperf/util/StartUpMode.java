/*
 * Fixed set of five named start-up modes. equals and hashCode both use the name, and
 * deserialization maps a copy back to the matching constant so identity comparison keeps working.
 */
package com.sydalia.javaperf.util;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * <p> Provides static instances to represent different
 *   Start-Up Modes of classes and apps.
 * </p>
 *
 */
public final class StartUpMode implements Serializable {

    /**
     * These appear in values in this same order, which getValues exposes as an unmodifiable list.
     */
    public static final StartUpMode UNKNOWN = new StartUpMode("UNKNOWN");

    public static final StartUpMode STATIC = new StartUpMode("STATIC");

    public static final StartUpMode DYNAMIC = new StartUpMode("DYNAMIC");

    public static final StartUpMode APL = new StartUpMode("APL");

    public static final StartUpMode RT = new StartUpMode("RT");

    // Static Accessors ////////////////////////////////////////////////////////

    public static List getValues() { return values; }

    // Constructors ////////////////////////////////////////////////////////////

    private StartUpMode(final String name) { this.name = name; }

    // Canonicalizer ///////////////////////////////////////////////////////////

    private Object readResolve() throws ObjectStreamException {
        // values.indexOf uses equals, so a deserialized copy named "STATIC" resolves to the STATIC
        // constant, while an unlisted name keeps the new object. values is declared after the
        // constants, and static fields initialize in text order, so the list sees all five already
        // built.
        final int index = values.indexOf(this);

        return (index >= 0)
        ? values.get(index)
        : this;
    }

    // Object Implementation ///////////////////////////////////////////////////

    public int hashCode() { return name.hashCode(); }

    public boolean equals(final Object that) {
        // Arguments that are not a StartUpMode, null included, fall to Object identity and
        // therefore compare unequal.
        return (that instanceof StartUpMode)
        ? equals((StartUpMode)that)
        : super.equals(that);
    }

    public boolean equals(final StartUpMode that) {
        // Names are compared through Utilities.equals, matching hashCode's use of the name.
        return (that == this) || ((null != that) && Utilities.equals(this.name, that.name));
    }

    // Object Customization ////////////////////////////////////////////////////

    public String toString() {
        // Both toString forms go through dumpOn, which prints only the name and ignores the
        // indent, so STATIC prints as STATIC.
        final StringBufferWriter out = new StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }

    public String toString(final StringBuffer stringBuffer, final String indent) {
        final StringBufferWriter out = new StringBufferWriter(stringBuffer);
        dumpOn(out, indent);
        return out.toString();
    }

    public void dumpOn(final PrintWriter out) { dumpOn(out, ""); }

    public void dumpOn(final PrintWriter out, final String indent) { out.print(name); }

    // Interface Serializable //////////////////////////////////////////////////

    private static final long serialVersionUID = 1;

    // Implementation //////////////////////////////////////////////////////////

    private static final List values = Collections.unmodifiableList(
        Arrays.asList(new Object[] { UNKNOWN, STATIC, DYNAMIC, APL, RT })
    );

    /**
     * The only instance state; equals, hashCode and printing all rely on it.
     */
    public final String name;

}
