package com.sydalia.pulse.pulsepoint.sampler;

import java.util.ArrayList;

/**
 * Item class.
 * This class represents a real instance of an event captured by the Agent.
 * 
 * @see ItemsSet
 *
 */
public class Item {
    /** 
     * Array list that holds the names of the item.<br>
     * Usually contains 2 names, but its not limited to this number.<br><br>
     */
    private ArrayList<String> m_itemNamesArrayList = new ArrayList<String>();

    /**
     * (For debugging usage) The value of the event.
     */
    public double value;
    /**
     * The alarm severity that came from the Agent.
     */
    public int alert;

    /**
     * Default constructor, sets some members to zero.
     * 
     * @param itemNamesArrayList Array that contains the item's names.
     * @param valueParameter The value of the event.
     * @param alertParameter The alarm severity.
     * 
     * @see com.sydalia.pulse.pulsepoint.sampler.KMModule
     */
    public Item(ArrayList<String> itemNamesArrayList,double valueParameter, int alertParameter) {
        // The list is cloned so that later changes to the caller's list do not alter this item; a
        // null list throws here.
        m_itemNamesArrayList = (ArrayList<String>)itemNamesArrayList.clone();
    	value = valueParameter;
        alert = alertParameter;
    } // end constructor

    /**
     * This method set the (debugging) value of the item.
     *
     * @param newValue New value to be set.
     */
    public void setValue(double newValue) {
        this.value = newValue;
    } // end setValue

    /**
     * This method set the alarm severity of the item.
     *
     * @param newAlert new severity to be set.
     */
    public void setAlert(int newAlert) {
        this.alert = newAlert;
    } // end setAlert

    /**
     * This method returns the alarm severity of the item.
     *
     * @return The alarm severity of the item.
     */
    public int getAlert() {
        return this.alert;
    } // end getAlert

    /**
     * This method returns the value of the item (for debugging).
     *
     * @return The value of the item.
     */
    public double getValue() {
        return this.value;
    } // end getValue

    /**
     * Override the toString method of the Object class.<br><br>
     * This method is useful when toString method invoked to get the string form of the object.
     *
     * @return This method returns the item in a string format.
     *
     */
    @Override
    public String toString() {
    	// The element count is written out so readers can tell how many name elements follow.
    	String header = "<item alert=\"" + Integer.toString(alert) + "\" value=\"" +  Double.toString(value) +"\" number-of-item-names=\""+m_itemNamesArrayList.size()+"\">";
        String footer = "</item>";
        String body = "";
        
        for (int i=0; i<m_itemNamesArrayList.size();i++)
        {
        	// The first name uses the plain tag; later ones are numbered from 2, for example
        	// item-name2 and item-name3.
        	if (i==0) //first in the array of names
        		body +=  "<item-name><![CDATA[" + m_itemNamesArrayList.get(i)+ "]]></item-name>";
        	else
        		body +=  "<item-name" + (i+1) + "><![CDATA[" + m_itemNamesArrayList.get(i)+ "]]></item-name" + (i+1) + ">";
        }
        
    	return header + body + footer;
    } // end toString()
} // end Item class
