package com.sydalia.api.sharedutil.utilities;

import java.util.Collection;
import java.util.Vector;

/**
 * A simple producer-consumer syncronized queue.
 * More than one consumer can be active at the same time, but only one can get access to the object 
 * at a time. 
 */
public class SynchQueue
	{
    /**
     * Vector is synchronized itself, but every access here also holds the queue's own lock.
     */
    private Vector<Object> queue = null;
    
    public SynchQueue()
        {
    	queue = new Vector<Object>();
        }
    
    /**
     * Pushes message into the queue. 
     * If some consumer thread is waiting for a message, it will be immediately notified.
     * @param obj some object.
     */
    public synchronized void pushMsg( Object obj )
        {
        queue.addElement( obj );
        // notifyAll wakes every waiting consumer. Those that lose the race see an empty queue and
        // wait again.
        notifyAll();
        }
    
    /**
     * Pushes multiple messages into the queue.
     * If some consumer thread is waiting for a message, it will be immediately notified. 
     * @param coll
     */
    public synchronized void pushMsg( Collection<Object> coll )
        {
    	queue.addAll( coll );
        // A null collection throws before any waiter is woken.
        notifyAll();     
        }
    
    /**
     * Pops a message from the queue. 
     * This method is blocking: if there are no pending messages in the queue,  
     * a calling thread will block until the synchronized queue is notified.
     * @return message.
     */
    public synchronized Object popMsg()
        {
        // A loop rather than an if, because a thread can wake up and still find the queue emptied
        // by another consumer.
        while( queue.isEmpty() )
            {
            try
                {
                // Interrupts are ignored and waiting goes on, so popMsg only returns once there is
                // a message.
                wait();
                }
            catch( InterruptedException e )
                {
                }
            }
        // FIFO: the oldest message goes first.
        return queue.remove( 0 );
        }
    
    /**
     * Clears the underlying queue.
     *
     */
    public synchronized void clear()
        {
    	queue.removeAllElements();
        }
    
    /**
     * Returns true if the queue is empty. 
     * @return true if queue is empty.
     */
    public synchronized boolean isEmpty()
        {
        return queue.isEmpty();
        }
	}
