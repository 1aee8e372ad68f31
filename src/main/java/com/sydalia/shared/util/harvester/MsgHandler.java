/*
 * Keeps a process-wide map from communication message to the queues registered for it.
 * registerMsgQueue appends a queue under its message, and wakeHarvester puts the message onto
 * every queue in that list, releasing any harvester blocked in take.
 */
package com.sydalia.shared.util.harvester;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;

public final class MsgHandler
{
    //hash to map messages and registered Queues
    private static HashMap<String, ArrayList<LinkedQueue>> msgQueuesHash;
    
    static
    {
        msgQueuesHash = new HashMap<String, ArrayList<LinkedQueue>>();
    }
    
    //no instances are allowed
    private MsgHandler()
    {        
    }

    /**
     * The list is created on the first registration of a message; registering the same queue twice
     * adds it twice, so each wake-up puts two items on it.
     */
    public static void registerMsgQueue( String commMsg, LinkedQueue queue ) throws PssInternalException
    {
        try
        {
            ArrayList<LinkedQueue> list = msgQueuesHash.get( commMsg );
        
            if ( list == null )
            {
                list = new ArrayList<LinkedQueue>();
                msgQueuesHash.put( commMsg, list );
            }
            
            list.add( queue );
        }
        catch( Exception e )
        {
            throw new InfraException( e, "Unable to register new file transfer process for message: " + commMsg );
        }
    }
    
    public static void wakeHarvester( String commMsg ) throws Exception 
    {
        try
        {
            // An unregistered message gives a null list, and the resulting NullPointerException is
            // rethrown as InfraException.
            ArrayList<LinkedQueue> queueArray = msgQueuesHash.get( commMsg );
        
            for( int i = 0; i < queueArray.size(); i++ )
            {
                // The message string itself is the queued item; the Harvester takes it and
                // discards it.
                queueArray.get( i ).put( commMsg );
            }
        }
        catch( Exception e )
        {
            throw new InfraException( e, "Unable to wake up file transfer process for message: " + commMsg );
        }
    }
}
