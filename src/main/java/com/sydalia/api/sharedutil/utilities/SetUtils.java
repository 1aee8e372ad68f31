package com.sydalia.api.sharedutil.utilities;

import java.util.Comparator;
import java.util.SortedSet;

/**
 * Static helpers for sorted sets.
 */
public class SetUtils
    {
    /**
     * Protected, so the class can be subclassed but not created directly.
     */
    protected SetUtils()
        {
        }
    
    /**
     * Allow to get a member object From a TreeSet (Not TreeMap)
     * The method get is not overrided in a TreeSet by SortedSet, even thought 
     * it is convenient to have a get is a Map.
     * In not static method to have key based object retrieval was requested from the object identity fast access 
     * on the SortedSet collection in a high processor consumption context. 
     * The identity contract of equals was kept violated when the object is inserted in the container: do not 
     * violate these constraints after insertion
     */
    public final static <T> Object get( SortedSet<T> sortedSet, T key )
        {
        // A lookup by key in a sorted set, done with a tailSet view instead of iterating the whole
        // set.
        T retKey = null;
        // tailSet starts at the smallest element not less than key, so its first element is the
        // only possible match.
        SortedSet<T> sSet = sortedSet.tailSet( key );
        if ( !sSet.isEmpty() )
            {
            retKey = sSet.first();
            Comparator<? super T> comp = sortedSet.comparator();
            // With a comparator, a match means compare returns 0, which need not agree with
            // equals.
            if ( comp != null )
                {
                if ( comp.compare( retKey, key ) == 0 )
                    {
                    return retKey;
                    }
                else
                    {
                    retKey = null;
                    }
                }
            else
                {
                // With natural ordering, a match is decided by equals.
                if( retKey.equals( key ) )
                    {
                    return retKey;
                    }
                else
                    {
                    retKey = null;
                    }
                }
            }
        // Null means no element is equal to key.
        return retKey;  
        }
    }
