package com.sydalia.insight.shared.stc.dispatcherSummary;

/**
 * One registry setting: its name and the setter that applies its text. Instances compare by
 * priority only, so Updater applies lower priorities first.
 */
public abstract class RegistryValue implements Comparable
{
    /** 
     * Must be overridden
     * 
     * @return the registry name
     */
    public abstract String getName();

    /**
     * Must be overridden
     * Should parse string value and set the information
     * @param aValue is the string read from the registry
     */
    public abstract void setValue(String aValue);

    /**
     * Used for reading priority. 
     * smaller value - read FIRST
     * equals value - no specific order 
     * higher value - read LAST
     * 
     * @return priority order - default is 5
     */
    int getPriority()
    {
        return 5;
    }

    public int compareTo(Object o)
    {
        // Any other object compares as larger, so this one sorts before it.
        if (! (o instanceof RegistryValue)) return -1;

        int thisOne = this.getPriority();
        int theOther = ((RegistryValue)o).getPriority();

        return (thisOne < theOther) ? -1 : ((thisOne > theOther) ? 1 : 0);
    }
}
