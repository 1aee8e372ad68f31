package com.sydalia.javaperf.db.cache;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This type is used to map the status value to a tuple of 
 * color and status name (on the UI level).
 */
public final class StatusColor implements Serializable, Comparable
{
    static private final long serialVersionUID = 1L;

    public static final String UI_UNKNOWN = "UNKNOWN";
    public static final String UI_ACTIVE = "ACTIVE";
    public static final String UI_INACTIVE = "INACTIVE";
    
    public static final String UI_RED = "RED";
    public static final String UI_GREEN = "GREEN";
    public static final String UI_YELLOW = "YELLOW";
    
    /**
     * Indexes run from -1 to 2 and equal each entry's position in values minus one; findByIndex
     * relies on that order.
     */
    public static final StatusColor UNKNOWN =  new StatusColor("unknown", UI_UNKNOWN, -1);
    public static final StatusColor GREEN = new StatusColor(UI_GREEN, UI_ACTIVE, 0);
    /**
     * YELLOW's UI name is UI_UNKNOWN, so findByUIName("UNKNOWN") returns UNKNOWN, which comes
     * first in values, and never YELLOW.
     */
    public static final StatusColor YELLOW = new StatusColor(UI_YELLOW, UI_UNKNOWN, 1);;
    public static final StatusColor RED = new StatusColor(UI_RED, UI_INACTIVE, 2);;
    
    private final String color;
    private final String uiName;
    private final int index;
    
    private static final List values
        = Collections.unmodifiableList(
                Arrays.asList(
                          new Object[] {
                                UNKNOWN
                              , GREEN
                              , YELLOW
                              , RED
                          }));

    /**
     * Returns a list with all allowed values of this color object.
     * 
     * @return a list with all values of this enum.  
     */
    public static List getValues()
    {
        return values;
    }
    
    /**
     * Get the <CODE>StatusColor</CODE> for a given index.
     * 
     * It maps the index of a <CODE>StatusColor</CODE> to the color itself.
     * The index can also be the intern representation of a status color, as
     * used in this product.
     * 
     * @param iIndex the index
     * @return the corresponding <CODE>StatusColor</CODE> or <b>null</b> if none was found
     * for that <CODE>iIndex</CODE> value.
     */    
    public static StatusColor findByIndex(int iIndex)
    {
        // Valid range is -1 to size-2, here -1..2; for example index 1 maps to list position 2,
        // YELLOW.
        if (iIndex < -1 || iIndex >= values.size() - 1) return null;
        
        return (StatusColor) values.get(iIndex + 1);
    }
    
    /**
     * This method finds a <CODE>StatusColor</CODE> by its color.
     * 
     * @param asColor the color (case-insensitive)
     * @return the matching <CODE>StatusColor</CODE>
     * or <b>null</b> if none matches
     */
    public static StatusColor findByColor(String asColor)
    {
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            StatusColor candidate = (StatusColor) iterator.next();

            if (candidate == null) {
                continue;
            }
            
            if (candidate.color.equalsIgnoreCase(asColor)) {
                return candidate;
            }
        }

        return null;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object that)
    {
        if (that == this) {
            return 0;
        }

        if (that == null) {
            return 1;
        }

        if (that instanceof StatusColor) {
            // Orders by index, so UNKNOWN (-1) sorts before GREEN, YELLOW and RED.
            return this.index - ((StatusColor) that).index;
        }

        // Objects of other types are ordered by class name so that comparison never throws for
        // them.
        return getClass().getName().compareTo(that.getClass().getName());
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Consistent with equals, which compares only the index.
        return index;
    }
    
    /**
     * Get the color.
     * 
     */
    public String toString()
    {
        return color;
    }
    
    /**
     * Gets the name of the status appereance at the UI level
     * 
     * @return the status name for the UI
     */
    public String getUIName()
    {
        return uiName;
    }
    
    /**
     * Returns the index
     * 
     * @return the index
     */
    public int getIndex()
    {
        return index;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object that)
    {
        // Casting routes to the StatusColor overload; without it this method would call itself.
        if (that instanceof StatusColor) {
            return equals((StatusColor) that);
        }

        return super.equals(that);
    }
    
    /*
     * Two status colors are equal if their indexes are equal.
     */
    public boolean equals(StatusColor that)
    {
        if (that == this) {
            return true;
        }

        if (that == null) {
            return false;
        }

        return this.index == that.index;
    }

    /**
     * Class constructor.
     * 
     * @param asColor the color
     * @param auiName the UI name
     * @param aiIndex the index
     */
    private StatusColor(String asColor, String auiName, int aiIndex)
    {
        color = asColor;
        uiName = auiName;
        index = aiIndex;
    }

    /**
     * This method finds a <CODE>StatusColor</CODE> by its UI name.
     * 
     * @param auiName the name (case-insensitive)
     * @return the matching <CODE>StatusColor</CODE>
     * or <b>null</b> if none matches
     */
    public static StatusColor findByUIName(String auiName)
    {
        Iterator iterator = values.iterator();

        while (iterator.hasNext()) {
            StatusColor candidate = (StatusColor) iterator.next();

            if (candidate == null) {
                continue;
            }
            
            if (candidate.uiName.equalsIgnoreCase(auiName)) {
                return candidate;
            }
        }

        return null;
    }
}
