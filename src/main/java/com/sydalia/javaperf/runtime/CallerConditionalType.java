/*
 * A type-safe enumeration of caller conditionals that currently has one member, LOGGING at index
 * 0. Instances compare and hash by index and print their name as their text form. A deserialized
 * instance resolves back to the shared constant. getValues lists the constants in index order.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CallerConditionalType implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public static final CallerConditionalType LOGGING = new CallerConditionalType("LOGGING", 0);

    // Member variables.
    
    public final String name;
    public final int index;
    
    // Method to return the list of values.
    
    public static List getValues()
    {
        return values;
    }
    
    // Private constructor.

    private CallerConditionalType(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    // Method to support serialization.
    
    private Object readResolve() throws ObjectStreamException 
    {
        // Because equals compares index only, indexOf finds the canonical constant for any
        // deserialized instance with index 0; any other index keeps the deserialized object.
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
        // A non-CallerConditionalType argument, null included, falls through to Object.equals and
        // gives false here.
        if (that instanceof CallerConditionalType)
        {
            return this.equals((CallerConditionalType) that);
        }
        else
        {
            return super.equals(that);
        }
    }

    public boolean equals(CallerConditionalType that)
    {
        if (that == this) return true;
        if (that == null) return false;

        // Name is ignored; two instances with the same index are equal even if their names differ.
        return this.index == that.index;
    }

    public String toString()
    {
        StringBufferWriter out = new StringBufferWriter();

        dumpOn(out, "");

        return out.toString();
    }
    
    // Public methods.

    public String toString(StringBuffer stringBuffer, String indent)
    {
        // The indent is passed on but dumpOn ignores it, so the output is just the name, for
        // example "LOGGING".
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
        LOGGING,                // 0
    }));
}
