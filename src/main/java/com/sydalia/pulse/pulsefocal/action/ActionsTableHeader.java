package com.sydalia.pulse.pulsefocal.action;

import java.util.ArrayList;

/**
 * <code>ActionsTableHeader</code> represents a container to specify fields found at the
 * Header section of actions file.
 * The object has the headers and a value.
 */
public class ActionsTableHeader 
{
    /**
     * Pre-filled with ten empty strings, one for each position item1 to item10.
     */
    private ArrayList<String> m_items = new ArrayList<String>(10);
    public String Value = "";
    
    public ActionsTableHeader()
    {
        for (int i = 0 ; i < 10 ; i++)
        {
            m_items.add(i, "");
        }
        
        Value = "";
    }

    /**
     * Creates a ActionTableHeader object from the given values.
     * 
     * @param items A list of {@link String} with the headers.  
     * @param headerValue A {@link String} with the value of the field with same name. 
     */ 
    public ActionsTableHeader(ArrayList<String> items, String headerValue)
    {
        // The list passed in is kept, not copied, so changes made by the caller show through.
        m_items = items;
        Value = headerValue;
    }
    
    /**
     * Returns the header value for the position selected.
     * 
     * @param idx An integer with the position of the desired header.  
     * @return A {@link String} with the value of the header asked.
     */
    public String getHeader(int idx)
    {
        return m_items.get(idx);
    }
    
    /**
     * Sets a header to the position selected.
     * 
     * @param idx An integer with the position desired for putting the header.  
     * @param value A {@link String} with the value of the header desired to add. 
     */
    public void setHeader(int idx, String value)
    {
        // add() inserts and shifts the later items, so it does not replace a slot. Setting index 2
        // on the ten pre-filled slots makes the list eleven long, and the empty string that was
        // there moves to index 3.
        m_items.add(idx, value);
    }
    
    /**
     * Returns the value for the header <code>Value</code>.
     * 
     * @return A {@link String} with the value of the header <code>Value</code>.
     */
    public String getValueHeader()
    {
        // "NULL" is treated as unset, the same as an empty string.
        if ((Value.equals(""))||(Value.equals("NULL")))
            return "";
        else
            return Value;
    }
}
