package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 *  Describes a logger by its type, class and begin/end method names.
 */
public class LoggerDescriptor implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     *  Constructs a new <code>LoggerDescriptor</code> for the specified
     *  attributes.
     *
     *  @param loggerType The <code>LoggerType</code> or <code>null</code> if
     *                    not relevant.
     *  @param loggerClassName The fully qualified logger class name or
     *                         <code>null</code> if not relevant.
     *  @param logBeginMethodName The name of the <code>Logger.logBegin(...)</code>
     *                            method that is invoked or <code>null</code>
     *                            if not relevant.
     *  @param logEndMethodName The name of the <code>Logger.logEnd(...)</code>
     *                          method that is invoked or <code>null</code>
     *                          if not relevant.
     *  @param invocationType The invocation type or <code>null</code> if not
     *                        relevant.
     */
    public LoggerDescriptor(LoggerType loggerType, String loggerClassName,
                            String logBeginMethodName, String logEndMethodName,
                            String invocationType                              )
    {
        this.loggerType = loggerType;
        this.loggerClassName = loggerClassName;
        this.logBeginMethodName = logBeginMethodName;
        this.logEndMethodName = logEndMethodName;
        this.invocationType = invocationType;
    }
    
    /**
     * Reads this object's state from the specified <code>ObjectInputStream</code>.
     * This method is only invoked when the deserialization of an object
     * whose type supports serialization is requested.
     * Called from
     *    {@link ObjectInputStream#readObject()}.
     *
     *  @param  in
     *      An <code>ObjectInputStream</code> from which the state of this object is to be read.
     *
     *  @exception java.io.IOException
     *      A problem occurred while reading this object's data.
     *
     *  @exception java.lang.ClassNotFoundException
     *      The class of a serialized field value could not be found.
     *
     *  @see    #writeObject(java.io.ObjectOutputStream)
     */
    private void readObject(ObjectInputStream in) throws
        java.io.IOException, java.lang.ClassNotFoundException
    {
        // Reads fields in the same order writeObject writes them; the version is read first so
        // later formats could branch on it.
        this.version = in.readInt();
        // LoggerType.readResolve maps this back to the shared constant, so identity comparisons
        // with LoggerType constants still hold after deserialization.
        this.loggerType = (LoggerType)in.readObject();
        this.loggerClassName = (String)in.readObject();
        this.logBeginMethodName = (String)in.readObject();
        this.logEndMethodName = (String)in.readObject();
        this.invocationType = (String)in.readObject();
    }

    /**
     * Writes the state of this object to the specified <code>ObjectOutputStream</code>.
     * This method is only invoked when the serialization of an object
     * whose type supports serialization is requested.
     * Called from
     *    {@link ObjectOutputStream#writeObject(java.lang.Object)}.
     *
     *  @param  out
     *      An <code>ObjectOutputStream</code> to which the state of this object is to be written.
     *
     *  @exception java.io.IOException
     *      A problem occurred while writing this object's data or the data of any of this object's
     *      child objects.
     *
     *  @see    #readObject(java.io.ObjectInputStream)
     */
    private void writeObject(ObjectOutputStream out) throws java.io.IOException
    {
        // The field order written here must match the order read in readObject exactly; adding a
        // field means appending it to both and raising version.
        out.writeInt(this.version);
        out.writeObject(this.loggerType);
        out.writeObject(this.loggerClassName);
        out.writeObject(this.logBeginMethodName);
        out.writeObject(this.logEndMethodName);
        out.writeObject(this.invocationType);
    }
    
    /**
     *  Method hashCode.
     */
    public int hashCode()
    {
        // XOR of the field hashes, with null counting as 0, keeps hashCode consistent with equals,
        // which compares the same five fields null-safely.
        return hashCode(this.loggerType) ^
               hashCode(this.loggerClassName) ^
               hashCode(this.logBeginMethodName) ^
               hashCode(this.logEndMethodName) ^
               hashCode(this.invocationType);
    }
    
    /**
     *  Method hashCode.
     *
     *  @param object [type=Object]
     */
    private int hashCode(Object object)
    {
        return object != null ? object.hashCode() : 0;
    }

    /**
     *  Method equals.
     *
     *  @param that [type=Object]
     */
    public boolean equals(Object that)
    {
        // A LoggerDescriptor argument goes to the typed overload; any other type falls to
        // Object.equals, which is identity and so false here.
        if (that == this)
        {
            return true;
        }
        else
        if (that instanceof LoggerDescriptor)
        {
            return this.equals((LoggerDescriptor)that);
        }
        else
        {
            return super.equals(that);
        }
    }

    /**
     *  Method equals.
     *
     *  @param that [type=LoggerDescriptor]
     */
    public boolean equals(LoggerDescriptor that)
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
            // Two descriptors are equal only when all five fields match, with two nulls counting
            // as equal.
            return equals(this.loggerType, that.loggerType) &&
                   equals(this.loggerClassName, that.loggerClassName) &&
                   equals(this.logBeginMethodName, that.logBeginMethodName) &&
                   equals(this.logEndMethodName, that.logEndMethodName) &&
                   equals(this.invocationType, that.invocationType);
        }
    }

    /**
     *  Method equals.
     *
     *  @param lhs [type=Object]
     *  @param rhs [type=Object]
     */
    private boolean equals(Object lhs, Object rhs)
    {
        // True when both are the same reference (including both null), otherwise delegates to
        // lhs.equals.
        return ((lhs == rhs) ||
                ((lhs != null) && lhs.equals(rhs)));
    }

    /**
     *  Method compareTo.
     *
     *  @param that [type=Object]
     */
    public int compareTo(Object that)
    {
        // Objects of another type are ordered by class name, so mixed collections still sort by
        // type first.
        if (that instanceof LoggerDescriptor)
        {
            return this.compareTo((LoggerDescriptor)that);
        }
        else
        {
            String className = this.getClass().getName();
            String classNameOfThat = null;
        
            if (that != null)
            {
                classNameOfThat = that.getClass().getName();
            }

            // When that is null, classNameOfThat stays null and String.compareTo throws
            // NullPointerException.
            return className.compareTo(classNameOfThat);
        }
    }

    /**
     *  Method compareTo.
     *
     *  @param that [type=LoggerDescriptor]
     */
    public int compareTo(LoggerDescriptor that)
    {
        int difference;

        if (that == this)
        {
            difference = 0;
        }
        else
        if (that == null)
        {
             // A null argument sorts before this descriptor.
             difference = 1;
        }
        else
        {
            // Fields are compared in declaration order and the first difference wins; loggerType
            // is the primary key.
            if ( (difference = compare(this.loggerType, that.loggerType)) != 0 )
            {
                return difference;
            }

            if ( (difference = compare(this.loggerClassName, that.loggerClassName)) != 0 )
            {
                return difference;
            }

            if ( (difference = compare(this.logBeginMethodName, that.logBeginMethodName)) != 0 )
            {
                return difference;
            }

            if ( (difference = compare(this.logEndMethodName, that.logEndMethodName)) != 0 )
            {
                return difference;
            }

            if ( (difference = compare(this.invocationType, that.invocationType)) != 0 )
            {
                return difference;
            }
        }

        return difference;
    }

    /**
     *  Method compare.
     *
     *  @param lhs [type=LoggerType]
     *  @param rhs [type=LoggerType]
     */
    private int compare(LoggerType lhs, LoggerType rhs)
    {
        // A null type is treated as index -1, so it sorts before every LoggerType, whose indices
        // start at 0.
        int indexOfLHS = lhs != null ? lhs.index : -1;
        int indexOfRHS = rhs != null ? rhs.index : -1;

        return (indexOfLHS - indexOfRHS);
    }

    /**
     *  Method compare.
     *
     *  @param lhs [type=String]
     *  @param rhs [type=String]
     */
    private int compare(String lhs, String rhs)
    {
        int difference;

        // Null strings sort before non-null ones; two nulls compare equal.
        if (lhs == rhs)
        {
            difference = 0;
        }
        else
        if (lhs == null)
        {
            difference = -1;
        }
        else
        if (rhs == null)
        {
            difference = 1;
        }
        else
        {
            difference = (lhs.compareTo(rhs));
        }

        return difference;
    }

    /**
     *  Returns the value of the '<code>LoggerType</code>' attribute.
     *
     *  @return The value of the '<code>LoggerType</code>' attribute.
     */
    public LoggerType getLoggerType()
    {
        return this.loggerType;
    }

    /**
     *  Returns the value of the '<code>LoggerClassName</code>' attribute.
     *
     *  @return The value of the '<code>LoggerClassName</code>' attribute.
     */
    public String getLoggerClassName()
    {
        return this.loggerClassName;
    }

    /**
     *  Returns the value of the '<code>LogBeginMethodName</code>' attribute.
     *
     *  @return The value of the '<code>LogBeginMethodName</code>' attribute.
     */
    public String getLogBeginMethodName()
    {
        return this.logBeginMethodName;
    }

    /**
     *  Returns the value of the '<code>LogEndMethodName</code>' attribute.
     *
     *  @return The value of the '<code>LogEndMethodName</code>' attribute.
     */
    public String getLogEndMethodName()
    {
        return this.logEndMethodName;
    }

    /**
     *  Returns the value of the '<code>InvocationType</code>' attribute.
     *
     *  @return The value of the '<code>InvocationType</code>' attribute.
     */
    public String getInvocationType()
    {
        return this.invocationType;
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

    protected void dumpOn(PrintWriter out, String indent)
    {
        out.print("(");
        out.print(this.loggerType);
        out.print("(");
        out.print(this.loggerClassName);
        out.print(", ");
        out.print(this.logBeginMethodName);
        out.print(", ");
        out.print(this.logEndMethodName);
        out.print(")");

        // invocationType is printed only when set, e.g. "(EJB(a.B, begin, end), remote)" versus
        // "(EJB(a.B, begin, end))".
        if (this.invocationType != null)
        {
            out.print(", ");
            out.print(this.invocationType);
        }

        out.print(")");
    }

    /**
     *  The <code>version</code> field identifies a given persistent version of this class.
     */
    private int version = 1;

    private LoggerType loggerType;

    private String loggerClassName;

    private String logBeginMethodName;

    private String logEndMethodName;

    private String invocationType;

}
