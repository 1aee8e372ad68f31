package com.sydalia.javaperf.ixp;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class InstrumentationType implements Serializable, Comparable 
{
	/**
	 * The default version number for this class.
	 */
	private static final long serialVersionUID = 1;
    
	/**
	 * The index values 1 and 2 drive equals, hashCode and compareTo, so each constant needs a
	 * distinct index.
	 */
	public final static InstrumentationType CALLER = new InstrumentationType("CALLER", "CALLER-SIDE", 1);
	public final static InstrumentationType CALLEE = new InstrumentationType("CALLEE", "CALLEE-SIDE", 2);

	/**
	 * A constant's position in this list is what findByIndex uses, and it is not its index field:
	 * CALLER has index 1 but sits at position 0.
	 */
	private static final List values = 
		Collections.unmodifiableList(Arrays.asList(new Object[] {CALLER, CALLEE}));
	
	public final String id; 
	public final String name;
	public final int index;
	
	private InstrumentationType(String id, String name, int index)
	{
		this.id = id;
		this.name = name;
		this.index = index;
	}
	
	/**
	 * This method returns the list of enumerated instrumentation types for this class.
	 */
    public static List getValues()
    {
        return values;
    }
    
	/**
	 * This method will return the instrumentation type object item by its position in the list
	 * of values.  If the position is invalid, then a null instrumentation type is returned.
	 */
	public static InstrumentationType findByIndex(int index)
	{
		if(index >= 0 && index < values.size())
		{
			return (InstrumentationType)values.get(index);
		}
		
		return null;
	}
	
	/**
	 * This method will return the instrumentation type object item by comparing the given name to
	 * the name of the objects within the list of values.  If no name match is found, then null is returned.
	 */
	public static InstrumentationType findByName(String name)
	{
		InstrumentationType result = null;
		Iterator iter = values.iterator();
		
		while(iter.hasNext())
		{
			InstrumentationType type = (InstrumentationType)iter.next();
			if(type != null)
			{
				// Matches against the display name such as "CALLER-SIDE", not the id, so "CALLER"
				// finds nothing; a null name never matches.
				if(type.name.equals(name))
				{
					result = type;
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * This method returns an integer indicating the relative order between two
	 * instrumentation type instances.  The following rules are applied to determine
	 * the relative order.
	 *   1. If called on a same identity instance, returns zero.
	 *   2. If the argument is null, then the instrumentation type is greater than the argument.
	 *   3. If the argument is of the same class type, then the index values are compared.
	 *   4. If the argument is of another class type, then the class names are compared.
	 */
	public int compareTo(Object o)
	{
		int result = 0;
		
		if(o == this)
		{
			result = 0;
		}
		else if(o == null)
		{
			result = 1;
		}
		else if(o instanceof InstrumentationType)
		{
			// Subtraction orders by index, so CALLER sorts before CALLEE (1 - 2 = -1); indexes are
			// small, so it cannot overflow.
			result = this.index - ((InstrumentationType)o).index;
		}
		else
		{
			result = this.getClass().getName().compareTo(o.getClass().getName());
		}
		
		return result;
	}
	
	/**
	 * Returns true if the index associated with the given object is equal to this index.  Otherwise,
	 * if the given object is not an InstrumentationType instance, the identity of the 
	 * object is compared.
	 */
	public boolean equals(Object o)
	{
		if(o instanceof InstrumentationType)
		{
			// Routes to the typed overload so that equality depends on index alone.
			return equals((InstrumentationType)o);
		}
		
		return super.equals(o);
	}
	
	/**
	 * Returns true if the index value defined in the current object matches the index value of
	 * the given instrumentation type.  Otherwise, false is returned.  If the given object is null
	 * then then false is returned.
	 */
	public boolean equals(InstrumentationType t)
	{
		if(t == this)
		{
			return true;
		}
		else if(t == null)
		{
			return false;
		}
		else
		{
			return (this.index == t.index);
		}		
	}
	
	/**
	 * The hash code for the instrumentation type is simply the integer value of the index.  This
	 * value is unique based on the internal private implementation restricting
	 * instantiation, so no two instrumentation type instances can have the same index.
	 */
	public int hashCode()
	{
		// Agrees with equals because both depend only on index.
		return index;
	}
	
	/**
	 * The string representation of the instrumentation instance is the name of the instance instance.
	 */
	public String toString()
	{
		return name;
	}
}
