package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 *  Describes a pseudo-enumeration of the type of logger used to produce this
 *  logger information.
 */
public final class LoggerType implements Serializable, Comparable
{
    /**
     *  Method getValues.
     */
    public static List getValues()
    {
        return LoggerType.values;
    }

    /**
     *  Method findByIndex.
     *
     *  @param index [type=int]
     */
    public static LoggerType findByIndex(int index)
    {
        // Indices outside 0..3 return null.
        return index >= 0 && index < values.size() ? (LoggerType)values.get(index) : null;
    }

    /**
     *  Method findByName.
     *
     *  @param name [type=String]
     */
    public static LoggerType findByName(String name)
    {
        for (Iterator i = values.iterator(); i.hasNext(); )
        {
            LoggerType value = (LoggerType)i.next();
            // A null name matches nothing and returns null.
            if (value != null && value.name.equals(name))
            {
                return value;
            }
        }

        return null;
    }

    /**
     *  Constructs a new <code>LoggerType</code>.
     */
    private LoggerType(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    /**
     *  Method readResolve.
     */
    private Object readResolve() throws ObjectStreamException
    {
        // Deserialization creates a new object; swapping it for the matching constant keeps
        // exactly one instance per index. This relies on equals comparing index only.
        int index = values.indexOf(this);
        return index >= 0 ? values.get(index) : this;
    }

    /**
     *  Method hashCode.
     */
    public int hashCode()
    {
        // The index alone is the hash, consistent with equals comparing only index.
        return index;
    }

    /**
     *  Method equals.
     *
     *  @param that [type=Object]
     */
    public boolean equals(Object that)
    {
        if (that instanceof LoggerType)
        {
            return this.equals((LoggerType)that);
        }
        else
        {
            return super.equals(that);
        }
    }

    /**
     *  Method equals.
     *
     *  @param that [type=LoggerType]
     */
    public boolean equals(LoggerType that)
    {
        if (that == this)
        {
            return true;
        }
        else
        if (that == null)
        {
            return false;
        }
        else
        {
            return this.index == that.index;
        }
    }

    /**
     *  Method compareTo.
     *
     *  @param that [type=Object]
     */
    public int compareTo(Object that)
    {
        int difference;

        if (that == this)
        {
            difference = 0;
        }
        else
        if (that == null)
        {
            difference = 1;
        }
        else
        if (that instanceof LoggerType)
        {
            // Orders by index, e.g. SERVLET (0) before CUSTOM (3).
            difference = this.index - ((LoggerType)that).index;
        }
        else
        {
            difference = this.getClass().getName().compareTo( that.getClass().getName() );
        }

        return difference;
    }

    /**
     *  Returns the value of the receiver in a String.
     *
     *  @return A canonical <code>String</code> representation of the receiver.
     */
    public String toString()
    {
        StringBufferWriter out = new StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }

    /**
     *  Uses the given <code>StringBuffer</code> and <code>indent</code> to
     *  create a <code>String</code> representation of the receiver.
     *
     *  @param  stringBuffer
     *      A <code>StringBuffer</code> used to assist
     *      in the creation of the <code>String</code>
     *      representation of the receiver.
     *
     *  @param  indent
     *      A <code>String</code> specifying any indentation
     *      to prepend to the beginning of a set of lines
     *      being appended to the supplied StringBuffer.
     *
     *  @return
     *      The <code>String</code> representation written
     *      through the given <code>StringBuffer</code>.
     */
    public String toString( StringBuffer stringBuffer, String indent )
    {
        StringBufferWriter out = new StringBufferWriter(stringBuffer);
        dumpOn(out, indent);
        return out.toString();
    }

    public void dumpOn( PrintWriter out )
    {
        dumpOn(out, "");
    }

    /**
     *  Dumps a textual representation of the receiver on the given
     *  <code>PrintWriter</code> using the specified <code>indent</code>, which
     *  is a <code>String</code> used to inset each line to facilitate human readability.
     *
     *  @param out A <code>PrintWriter</code> used in the creation of the textual representation of the receiver.
     *  @param indent A <code>String</code> specifying any indentation to prepend to the beginning of the line.
     */
    public void dumpOn( PrintWriter out, String indent )
    {
        out.print(this.name);
    }

    /**
     * The displayed name is "HTTP", not the field name, so findByName("SERVLET") returns null.
     */
    public static final LoggerType SERVLET = new LoggerType("HTTP", 0);

    public static final LoggerType EJB = new LoggerType("EJB", 1);

    public static final LoggerType JDBC = new LoggerType("JDBC", 2);

    /**
     * Each index must equal the constant's position in values, because findByIndex relies on it.
     */
    public static final LoggerType CUSTOM = new LoggerType("CUSTOM", 3);

    /**
     *  A <code>List</code> containing the publicly declared field instances
     *  of this class (in declaration order).  Must be declared after them.
     */
    private static final List values =
        Collections.unmodifiableList(
            Arrays.asList(new Object[] { LoggerType.SERVLET,
                                         LoggerType.EJB,
                                         LoggerType.JDBC,
                                         LoggerType.CUSTOM        }           ));

    private static final long serialVersionUID = 1L;

    /**
     *  <code>name</code> is a <code>String</code> representing the name of this
     *  singleton and must not be <code>null</code>.
     */
    public final String name;

    /**
     *  <code>index</code> is an integer representing the index of this
     *  singleton.
     */
    public final int index;

}
