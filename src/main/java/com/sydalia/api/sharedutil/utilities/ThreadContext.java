package com.sydalia.api.sharedutil.utilities;

import java.util.HashMap;

/**
 * A context bound to a thread
 */
public class ThreadContext
    {
    /**
     * Maps each thread to its context. Entries are removed by a watcher thread once their owner
     * dies.
     */
    private HashMap<Thread, Object> contexsts;

    public ThreadContext()
        {
        contexsts = new HashMap<Thread, Object>();
        }

    /**
     * Returns the previous context of the calling thread, or null.
     */
    public  final synchronized Object setContext( Object context )
        {
        Object oldVal;
        Thread curr = Thread.currentThread();
        if( contexsts.containsKey( curr ) )
            {
            // An existing entry is overwritten even with null, and its watcher keeps running.
            oldVal = contexsts.put( curr, context );
            }
        else
            {
            // A new null context is not stored and starts no watcher.
            if( context == null )
                {
                oldVal = null;
                }
            else
                {
                oldVal = contexsts.put( curr, context );
                //To remove the context info, we have to be notified 
                //when thread of the context is stopped or gone
                ThreadShadow s = new ThreadShadow( curr );
                // One watcher thread per newly registered thread, so the entry is cleared when
                // that thread ends.
                s.start();
                }
            }
        return oldVal;
        }

    public  final synchronized Object getContext( )
        {
        Thread curr = Thread.currentThread();
        return contexsts.get( curr );        
        }

    /**
     * Package-private, so only the watcher can clear another thread's entry.
     */
    final synchronized  void clearContext( Thread key )
        {
        contexsts.remove( key );
        }

   /**
    * A shadow thread used to wake up upon target thread life lost
    */
    class ThreadShadow extends Thread
        {
        /** Thread linked to this ThreadShadow*/
        Thread m_toWatch;

        /**
         * Create a shadoww for a given thread
         */
        ThreadShadow( Thread toWatch )
            {
            m_toWatch = toWatch;
            }
        
        /**
         * Run the thread
         */
        public void run( )
            {
            // The loop covers interrupted joins: it only exits once the thread is really dead.
            while( m_toWatch.isAlive() )
                {
                try
                    {
                    m_toWatch.join();
                    }
                catch( InterruptedException ex )
                    {
                    //can happen, just loop !
                    }
                }
            // Holds the context's lock, so it waits for any setContext or getContext in progress.
            clearContext( m_toWatch );
            m_toWatch = null;
            }
        }

    }
