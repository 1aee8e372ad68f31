package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.runtime.instrumentation.ArgumentCapture;
import com.sydalia.javaperf.runtime.instrumentation.ArgumentCapturePropagation;
import com.sydalia.javaperf.runtime.instrumentation.ArgumentPropagation;
import com.sydalia.javaperf.runtime.instrumentation.Callee;
import com.sydalia.javaperf.runtime.instrumentation.ConditionalCaller;
import com.sydalia.javaperf.runtime.instrumentation.Custom;
import com.sydalia.javaperf.runtime.instrumentation.FixedCaller;
import com.sydalia.javaperf.runtime.instrumentation.Survey;
import com.sydalia.javaperf.runtime.instrumentation.SurveyCaller;
import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The set of supported instrumentation types.
 * Deserialized members of this type are resolved to the shared constants, so they are
 * unique within the executing virtual machine and may be compared freely.
 */
public final class InstrumentationType implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    ///////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////

    public static final InstrumentationType
            CONDITIONAL_CALLER = new InstrumentationType("CONDITIONAL_CALLER", "CONDITIONAL-CALLER-SIDE", 0, ConditionalCaller.class, 4, 1),
            FIXED_CALLER = new InstrumentationType("FIXED_CALLER", "FIXED-CALLER-SIDE", 1, FixedCaller.class, 5, 1),

            // Callee-side instruments
            CALLEE = new InstrumentationType("CALLEE", "CALLEE-SIDE", 6, Callee.class),
            SURVEY = new InstrumentationType("SURVEY", "SURVEY", 7, Survey.class),

            ARGUMENT_PROPAGATION = new InstrumentationType("ARGUMENT_PROPAGATION", "ARGUMENT-PROPAGATION", 8, ArgumentPropagation.class),

            // Argument capture
            ARGUMENT_CAPTURE_PROPAGATION = new InstrumentationType("ARGUMENT_CAPTURE_PROPAGATION", "CAPTURE-PROPAGATION", 9, ArgumentCapturePropagation.class),
            ARGUMENT_CAPTURE = new InstrumentationType("ARGUMENT_CAPTURE", "CAPTURE-ARGUMENT", 10, ArgumentCapture.class),

            // Custom
            CUSTOM = new InstrumentationType("CUSTOM", "CUSTOM", 11, Custom.class),

            SURVEY_CALLER = new InstrumentationType("SURVEY_CALLER", "SURVEY-CALLER", 12, SurveyCaller.class, 6, 3);

    /**
     * Get an immutable list of all the possible instrumentation types.
     */
    public static List getValues() {
        return values;
    }

    /**
     * Get the instrumentation type that matches the specified type index.
     */
    public static InstrumentationType findByIndex(int index) {
        // Each type's index matches its position in the values list
        if (index >= 0 && index < values.size()) {
            return (InstrumentationType) values.get(index);
        }
        return null;
    }

    /**
     * Get the instrumentation type matching the specified type name.
     */
    public static InstrumentationType findByName(String name) {
        for (Iterator i = values.iterator(); i.hasNext(); ) {
            InstrumentationType instrumentationType = (InstrumentationType) i.next();
            // Null slots in the values list are skipped. Matching is on the display name, not the
            // id.
            if (instrumentationType != null && instrumentationType.name.equals(name))
                return instrumentationType;
        }
        return null;
    }

    ///////////////////////////////////////////////////////
    // Construction
    ///////////////////////////////////////////////////////

    /**
     * Create a new instrumentation type. Not intended to be extended.
     *
     * @param id    the string identifier associated with this type (used internally).
     * @param name  the textual name that identifies the type uniquely.
     * @param index the index that identifies the type uniquely.
     * @param type  the Class implementing the instrument.
     */
    private InstrumentationType(String id, String name, int index, Class type) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.type = type;
        // A bitOffset of -1 and a mask of 0 mark types that have no bit field.
        this.bitOffset = -1;
        this.mask = 0;
    }

    /**
     * Create a new instrumentation type. Not intended to be extended.
     *
     * @param id        the string identifier associated with this type (used internally).
     * @param name      the textual name that identifies the type uniquely.
     * @param index     the index that identifies the type uniquely.
     * @param type      the Class implementing the instrument.
     * @param bitOffset the bit offset.
     * @param mask      the bit mask.
     */
    private InstrumentationType(String id, String name,
                                int index, Class type, int bitOffset, int mask) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.type = type;
        this.bitOffset = bitOffset;
        this.mask = mask;
    }

    /**
     * Resolve deserialized instances to the shared constants.
     */
    private Object readResolve()
            throws ObjectStreamException {
        // indexOf uses equals, which compares only the index, so a deserialized copy resolves to
        // the shared constant with the same index. An unknown index keeps the copy.
        int i = values.indexOf(this);
        if (i >= 0) {
            return values.get(i);
        } else {
            return this;
        }
    }

    ///////////////////////////////////////////////////////
    // Equality and hashing
    ///////////////////////////////////////////////////////

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        return index;
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object that) {
        if (that instanceof InstrumentationType) {
            return equals((InstrumentationType) that);
        }
        return super.equals(that);
    }

    /**
     * @see #equals(Object)
     */
    public boolean equals(InstrumentationType that) {
        if (that == this) {
            return true;
        } else if (that == null) {
            return false;
        } else {
            // Equality rests on the index alone; the name and class are ignored.
            return index == that.index;
        }
    }

    ///////////////////////////////////////////////////////
    // Comparable methods
    ///////////////////////////////////////////////////////

    /**
     * @see Comparable#compareTo(Object)
     */
    public int compareTo(Object that) {
        if (that == this) {
            return 0;
        } else if (that == null) {
            return 1;
        } else if (that instanceof InstrumentationType) {
            // A subtraction is enough here because indices are small and non-negative, so it
            // cannot overflow.
            return this.index - ((InstrumentationType) that).index;
        } else {
            // Mixed kinds are ordered by class name so that comparisons stay consistent.
            return getClass().getName().compareTo(that.getClass().getName());
        }
    }

    ///////////////////////////////////////////////////////
    // Output methods
    ///////////////////////////////////////////////////////

    /**
     * Get the suitable text representation of this object.
     */
    public String toString() {
        StringBufferWriter result = new StringBufferWriter();
        dumpOn(result, "");
        return result.toString();
    }

    /**
     * Render this object to the supplied buffer.
     *
     * @param result the buffer to dump properties into.
     * @param indent the indent (currently unused).
     */
    public String toString(StringBuffer result, String indent) {
        StringBufferWriter writer = new StringBufferWriter(result);
        dumpOn(writer, indent);
        return writer.toString();
    }

    /**
     * Render this object to the supplied writer.
     *
     * @param writer the writer to dump into.
     */
    public void dumpOn(PrintWriter writer) {
        dumpOn(writer, "");
    }

    /**
     * Render this object to the supplied writer.
     *
     * @param writer the writer to dump into.
     * @param indent the indent (currently unused).
     */
    public void dumpOn(PrintWriter writer, String indent) {
        writer.print(name);
    }

    ///////////////////////////////////////////////////////
    // Private implementation
    ///////////////////////////////////////////////////////

    public final String id;
    public final String name;
    public final int index;
    public final Class type;
    public final int bitOffset;
    public final int mask;

    // Indexed by type index; indices 2 to 5 are unused
    private static final List values =
            Collections.unmodifiableList(
                    Arrays.asList(new Object[]{CONDITIONAL_CALLER, FIXED_CALLER,
                            null, null, null, null,
                            CALLEE, SURVEY, ARGUMENT_PROPAGATION, ARGUMENT_CAPTURE_PROPAGATION, ARGUMENT_CAPTURE, CUSTOM, SURVEY_CALLER}));


}
