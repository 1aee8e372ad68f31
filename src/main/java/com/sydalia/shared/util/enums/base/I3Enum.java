/*
 * Base for string-valued enumeration classes. Each constructed instance registers itself in a
 * static two-level table, keyed first by the enum class's toString and then by its value.
 * getEnumByValue and getValidCodes read that table back. Lookups must pass the same Class that was
 * given to the constructor, since it selects the inner table. Equality and hashing go by the value
 * string. compareTo works only between instances of one class that were both built with an
 * ordinal.
 */
package com.sydalia.shared.util.enums.base;

import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;

import java.util.Collection;
import java.util.Hashtable;

public abstract class I3Enum
{
    /**
     * Outer key is Class.toString(), for example "class a.b.Color"; inner key is the value string.
     * Shared by all subclasses.
     */
    private static Hashtable<String, Hashtable<String, I3Enum>> m_enumerations = new Hashtable<String, Hashtable<String, I3Enum>>();
    private final String m_value;
    private final boolean m_IsOrdered;
    private final int m_ordinal;

    public boolean equals(I3Enum otherEnum)
    {
        //Sanity test
        if (!getClass().equals(otherEnum.getClass()))
            throw new PssInternalRuntimeException(null, "Attempted a comparison between different enumeration types ( "
                    + getClass().getName() + " and " + otherEnum.getClass().getName() + " )");

        // The class was checked above, so equality comes down to comparing values.
        return toString().equals(otherEnum.toString());
    }

    public int hashCode()
    {
        // Agrees with equals, which compares the same value string.
        return toString().hashCode();
    }

    public String toString()
    {
        return m_value;
    }

    public int compareTo(I3Enum orderedEnum)
            throws PssInternalException
    {
        //Sanity test
        if (!getClass().equals(orderedEnum.getClass()))
            throw new InfraException(null, "Attempted a comparison between different enumeration types ( " + getClass() + " and "
                    + orderedEnum.getClass() + " )");
        
        if (!m_IsOrdered)
            throw new InfraException(null, "Enum " + m_value + " ( of " + getClass() + " ) is used in a comparasion although it was not constructed with an ordinal.");

        if (!orderedEnum.m_IsOrdered)
            throw new InfraException(null, "Enum " + orderedEnum.m_value + " ( of " + orderedEnum.getClass() + " ) is used in a comparasion although it was not constructed with an ordinal.");

        // For example, ordinals 5 and 2 give 3, so a positive result means this instance orders
        // after the other.
        return m_ordinal - orderedEnum.m_ordinal;
    }

    private static Hashtable<String, I3Enum> getMyEnumaration(Class<?> enumClass)
    {
        // Creates and stores an empty table on first use, so later constructors and lookups for
        // this class share it.
        Hashtable<String, I3Enum> enumaration = m_enumerations.get(enumClass.toString());
        if (enumaration == null)
        {
            enumaration = new Hashtable<String, I3Enum>();
            m_enumerations.put(enumClass.toString(), enumaration);
        }
        return enumaration;
    }

    protected I3Enum(Class<?> enumClass, String value)
    {
        m_value = value;
        m_IsOrdered = false;
        // The 0 has no meaning on its own; m_IsOrdered is false, so compareTo rejects this
        // instance.
        m_ordinal = 0;
        Hashtable<String, I3Enum> myEnumeration = getMyEnumaration(enumClass);
        // A later instance with the same value in the same class replaces the earlier one, and
        // lookups then return the later one.
        myEnumeration.put(value, this);
    }

    protected I3Enum(Class<?> enumClass, String value, int ordinal)
    {
        m_value = value;
        m_IsOrdered = true;
        m_ordinal = ordinal;
        Hashtable<String, I3Enum> myEnumeration = getMyEnumaration(enumClass);
        myEnumeration.put(value, this);
    }

    protected static I3Enum getEnumByValue(Class<?> enumClass, String value)
            throws PssInternalException
    {
        Hashtable<String, I3Enum> myEnumeration = getMyEnumaration(enumClass);
        I3Enum foundEnum = myEnumeration.get(value);
        if (foundEnum == null)
        {
            // The message lists every value registered for this class.
            throw new InfraException(null, "value '" + value + "' is not valid. It should be one of " + new EnhancedSet(myEnumeration.keySet()).toNiceString());
        }
        return foundEnum;
    }

    public static Collection<String> getValidCodes(Class<?> enumClass)
    {
        // Returns the live key set of the inner table, so values registered later also appear in
        // it.
        return getMyEnumaration(enumClass).keySet();
    }

    public boolean equals(String string)
            throws PssInternalException
    {
        // Compares the raw value with the string; a null argument gives false.
        return m_value.equals(string);
    }

    @Override
    public boolean equals(Object object)
    {
        // Null or an argument of another class is not equal; otherwise compares by value.
        if (object == null || !getClass().equals(object.getClass()))
            return false;
        return equals((I3Enum) object);
    }

}
