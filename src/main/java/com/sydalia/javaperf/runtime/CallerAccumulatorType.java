/*
 * Defines a closed set of two caller accumulator kinds as a type-safe enumeration, each constant
 * carrying a name and an index. Equality and hashing go by index alone. readResolve swaps a
 * deserialized copy for the matching constant, so comparing constants with == keeps working after
 * serialization.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CallerAccumulatorType implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each index must be unique: equals and hashCode look at nothing else, so two constants
     * sharing an index would count as the same value.
     */
    public static final CallerAccumulatorType INVOCATION_COUNT = new CallerAccumulatorType("INVOCATION_COUNT", 0);
    public static final CallerAccumulatorType EXECUTION_TIME = new CallerAccumulatorType("EXECUTION_TIME", 1);

    // Member variables.
    
    public final String name;
    public final int index;
    
    // Method to return the list of values.
    
    public static List getValues()
    {
        // Returns the constants in declaration order inside an unmodifiable list, so callers
        // cannot add or remove values.
        return values;
    }
    
    // Private constructor.

    private CallerAccumulatorType(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    // Method to support serialization.
    
    private Object readResolve() throws ObjectStreamException 
    {
        // indexOf matches through equals, which compares index only, so a deserialized copy
        // resolves to the shared constant; an index not in the list, such as 5, leaves the copy
        // itself in use.
        int index = values.indexOf(this);
        
        if (index >= 0)
        {
            return values.get(index);
        }
        else
        {
            return this;
        }
    }
    
    // Overridden methods.

    public int hashCode()
    {
        return index;
    }

    public boolean equals(Object that)
    {
        if (that instanceof CallerAccumulatorType)
        {
            return this.equals((CallerAccumulatorType) that);
        }
        else
        {
            // Any other argument, including null, falls to Object.equals, which yields false
            // because that object cannot be this one.
            return super.equals(that);
        }
    }

    public boolean equals(CallerAccumulatorType that)
    {
        if (that == this) return true;
        if (that == null) return false;

        return this.index == that.index;
    }

    public String toString()
    {
        // The text form is just the name, for example "EXECUTION_TIME", because dumpOn prints
        // nothing else.
        StringBufferWriter out = new StringBufferWriter();

        dumpOn(out, "");

        return out.toString();
    }
    
    // Public methods.

    public String toString(StringBuffer stringBuffer, String indent)
    {
        // The indent reaches dumpOn but is not used there, so only the name is written through a
        // StringBufferWriter built on the given buffer.
        StringBufferWriter out = new StringBufferWriter(stringBuffer);

        dumpOn(out, indent);

        return out.toString();
    }
    
    public void dumpOn(PrintWriter out)
    {
        dumpOn(out, "");
    }
    
    public void dumpOn(PrintWriter out, String indent)
    {
        out.print(this.name);
    }

    // Type-safe enumeration values.

    private static final List values = Collections.unmodifiableList(Arrays.asList(new Object[] 
    {
        INVOCATION_COUNT,       // 0
        EXECUTION_TIME,         // 1
    }));
}
