package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.util.Date;
import java.util.Hashtable;

/** Keep track of multiple instances of threads in the db server process.
 * This class can be used to prevent concurrent execution of threads where concurrent execution is illegal
 * Those threads must register and unregister accordingly.
 * The maximum number of thread instances is specified per thread type.
 */

public final class ThreadsSync {
    private static final int unlimitedThreads = -1 ;
    private static final int defaultMaxNumOfThreads = unlimitedThreads ;
    /**
     * Pools are shared process-wide, keyed by thread type, and are never removed.
     */
    private static final Hashtable threadPoolsTable = new Hashtable();
    private Hashtable registeredThreads;
    private String threadType;
    private int maxNumOfThreads ;
    private Logger log;

    private ThreadsSync(String threadType, int maxNumOfThreads, Logger log) {
        if( maxNumOfThreads != unlimitedThreads ){
            // For a limited pool the table's initial capacity is the limit; the limit must then be
            // positive, since Hashtable rejects negative capacities.
            registeredThreads = new Hashtable(maxNumOfThreads) ;
        } else {
            registeredThreads = new Hashtable() ;
        }
        
        this.threadType = threadType;
        this.maxNumOfThreads = maxNumOfThreads;
        this.log = log;
    }

    /** Get a registered ThreadSync instance with other threads of a specific thread type and maximum allowed threads
     * Note: If the specified thread type is already registered prior to the current call the 
     * pool is reused and the maxNumOfThreads param is ignored
     * @param threadType - the ID of threads being synchronized together
     * @param maxNumOfThreads - the maximun allowed number of threads that can be registered (allowed value is -1 = unlimited threads)
     * @param log - the logger to use
     */
    public static synchronized ThreadsSync getInstance( String threadType, int maxNumOfThreads, Logger log) {
        ThreadsSync newThreadSyncPool ;
        // Only the first caller for a type sets the limit and logger; later calls get that pool
        // with their own arguments ignored.
        if( !threadPoolsTable.containsKey( threadType ) ){
            newThreadSyncPool = new ThreadsSync(threadType, maxNumOfThreads, log) ;
            threadPoolsTable.put(threadType, newThreadSyncPool ) ;
            log.fine( " Created new thread pool " +threadType) ;
        } else {
            //use existing pool
            newThreadSyncPool = (ThreadsSync)threadPoolsTable.get( threadType ) ;
            newThreadSyncPool.log.fine( " Using exisiting thread pool " +threadType) ;
        }
        return newThreadSyncPool ;
    }

    /** Get a registered ThreadSync instance with other threads of a specific thread type with unlimited number of threads
     * Note: If the specified thread type is already registered prior to the current call the 
     * pool is reused
     * @param threadPoolName - the ID of threads being synchronized together
     * @param log - the logger to use
     */
    public static synchronized ThreadsSync getInstance( String threadPoolName, Logger log ){
        return getInstance( threadPoolName, defaultMaxNumOfThreads, log ) ;
    }

    /** register the incoming thread,
     * Throws IllegalThreadStateException if is trying to registered while the number of currently registered threads equals maxNumOfThreads 
     * or if registers with an actionId that was already registered */
    public synchronized void registerThread( String actionId ) {
log.fine( "registered thread: " + registeredThreads ) ;
        // Registration is keyed by actionId, so the same id cannot run twice at once even under an
        // unlimited limit.
        if( registeredThreads.containsKey( actionId ) ){
            Date threadStartTime = (Date)registeredThreads.get( actionId ) ;
            throw new IllegalThreadStateException("A thread with id " +actionId+ " is already registered for type "+threadType+ ", started at "+threadStartTime+" !") ;
        } else {
            // The check and put happen under the instance lock, so concurrent registrations cannot
            // exceed the limit.
            if( maxNumOfThreads != unlimitedThreads && registeredThreads.size() >= maxNumOfThreads ){
                throw new IllegalThreadStateException("Number of threads registered for type " +threadType+ " exceeds the maximum allowed: " + maxNumOfThreads+", try again later !") ;
            }

            Date currTime = new Date() ;
            registeredThreads.put(actionId, currTime ) ;
            log.fine(" Thread id " +actionId+ " was registered for type " +threadType+ " at " + currTime) ;
        }
    }

    /** unregister the thread with the specified actionId */
    public synchronized void unregisterThread( String actionId ) {
        // Unregistering an unknown id is only logged, never thrown, so a repeated unregister is
        // harmless.
        if( registeredThreads.containsKey( actionId ) ){
            Date currTime = new Date() ;
            Date threadStartTime = (Date)registeredThreads.remove( actionId ) ;
            log.fine(" Thread id " +actionId+ " was unregistered from type " +threadType+ " at " + currTime + ", which was started at " + threadStartTime + ", total running time is " + (currTime.getTime() - threadStartTime.getTime()) + " msec.") ;
            log.fine("registered thread: " + registeredThreads ) ;
        } else {
            log.config("-1","Thread id " +actionId+ " is not registered for type "+threadType,null) ;
        }
    }
}
