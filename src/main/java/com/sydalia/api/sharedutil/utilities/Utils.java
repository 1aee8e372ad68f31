package com.sydalia.api.sharedutil.utilities;

/**
 * This class wraps a bunch of useful functions that does not belong to other classes and are just useful in general. 
 * 
 * Most of the methods are self descriptive.
 */

public class Utils
    {    
    /**
     * Sleeps with out interruption. 
     * @param timeInMillis sleep time in millis.
     */
    public static void sleepWithoutInterruption( long timeInMillis, boolean doDebugPrint )
        {
        // An interrupt ends the sleep early and is swallowed. The thread's interrupt status is not
        // restored.
        try
            {
        	if( doDebugPrint )
        		{
        		System.out.println( "Before sleep" );
        		}
            Thread.sleep( timeInMillis );
            if( doDebugPrint )
            	{
            	System.out.println( "After sleep" );
            	}
            }
        catch( InterruptedException e )
            {
            ; // do nothing.
            }
        }
    
    public static void sleepWithoutInterruption( long timeInMillis )
        {
        // Sleeps without the debug messages.
        sleepWithoutInterruption( timeInMillis, false );
        }
    }
