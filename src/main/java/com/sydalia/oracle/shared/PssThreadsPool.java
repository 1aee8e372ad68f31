package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;

import java.util.Date;
import java.util.Hashtable;

/** 
 * Manages a pool of all Oracle db server threads.
 *
 * Database Threads(connections) consume considerable resources on repository data base.
 * Thus, the number of concurrent connections must be carefully tuned. 
 * Only a single registered thread per instance id is allowed in a pool.
 * Methods of this class are called just before connecting to an Oracle db server
 * and as soon as the work against it is done.
 *
 * @param threadPoolName a unique name of the thread pool, one thread pool to each installation.
 * @param maxNumOfThreads maximum number of threads that can be created by this thread pool.
 *
 */

public final class PssThreadsPool
{

  // max number of default threads per installation.
  private static final int defaultMaxNumOfThreads = 10; 
  
  // Holds the thread pools, keyed by thread pool name.
  private static final Hashtable threadPoolsTable = new Hashtable();  

  // a hashtable, where key -> instanceId and value -> threadStartTime is stored. 
  private final Hashtable instanceIds;
  
  // The name of the thread pool. 
  private final String threadPoolName;  
  
  // Set maximum number of threads this pool can hold.
  private final int maxNumOfThreads; 

  /**
    * An internal constructor; pools are created through getInstance.
    * @param threadPoolName a unique name of the thread pool, one thread pools to each installation.
    * @param maxNumOfThreads maximum number of threads that can be created by this thread pool.
    */
  private PssThreadsPool ( String threadPoolName, int maxNumOfThreads )
  {
    // The initial capacity matches the pool limit, because registerThread never lets the table
    // grow past it.
    instanceIds = new Hashtable(maxNumOfThreads); 
    this.threadPoolName = threadPoolName; 
    this.maxNumOfThreads = maxNumOfThreads;
  }

  /**
   * Looks up for the given threadPoolName and maxNumOfThreads in the threads pools repository. 
   * Creates a new ThreadsPool object, as part of the threads pools repository, in case the 
   * threadPoolName was not found in threadsTable.
   *
   * @param threadPoolName a unique name of the thread pool, one thread pool to each installation.
   * @param maxNumOfThreads maximum number of threads used when a new pool is created.
   * @return PssThreadsPool a reference to an existing ThreadsPool object, otherwise creates a new object.
   */  
  public static synchronized PssThreadsPool getInstance ( String threadPoolName, int maxNumOfThreads )
  {
    PssThreadsPool newThreadPool;
    
    // An existing pool is returned as it is, so a maxNumOfThreads given on a later call for the
    // same name is ignored.
    if ( !threadPoolsTable.containsKey(threadPoolName) ) // the threadPoolName does not exist, return a new thread pool
    {
      newThreadPool = new PssThreadsPool(threadPoolName, maxNumOfThreads);
      threadPoolsTable.put(threadPoolName, newThreadPool); 
      PssOracleFpLoggers.mainLogger.fine(" Created new thread pool " + threadPoolName );
    }
    else // return existing thread pool
    {
      newThreadPool = (PssThreadsPool) threadPoolsTable.get(threadPoolName);
      PssOracleFpLoggers.mainLogger.fine(" Using exisiting thread pool " + threadPoolName);
    }
    
    return newThreadPool;
  }

  /**
   * Looks up for a the given threadPoolName in the threads pools repository. 
   * Creates a new ThreadsPool object, as part of the threads pools repository, in case the 
   * threadPoolName was not found in threadsTable. 
   * This is just an overloaded method, using the defaultMaxNumOfThreads value.
   *   
   * @param threadPoolName a unique name of the thread pool, one thread pool to each installation.
   * @return PssThreadsPool a reference to an existing ThreadsPool object, otherwise creates a new object.
   */
  public static synchronized PssThreadsPool getInstance ( String threadPoolName )
  {
    // Calls the synchronized two-argument version while holding the same class lock, which Java
    // allows because the lock is reentrant.
    return getInstance(threadPoolName, defaultMaxNumOfThreads); 
  } 

  /**
   * Registers a new thread created for the given pool.
   * @param instanceId uniquely identifies the Oracle instance that is going to be connected to.
   * @exception PssInspectRunTimeException if the instance is already registered or the pool is full.
   */
  public synchronized void registerThread( String instanceId )
  {
    PssOracleFpLoggers.mainLogger.fine("instanceIds="+instanceIds);
    // At most one registration per instance id is allowed; a second attempt fails instead of
    // waiting, and the message gives the start time of the registration that is still active.
    if ( instanceIds.containsKey(instanceId) )
    {
      Date threadStartTime = (Date) instanceIds.get(instanceId); 
      throw new PssInspectRunTimeException( "PssThreadsPool:registerThread Thread pool " + threadPoolName + 
                                       " already has a running instance of for instance id " + instanceId +
                                       " started at " + threadStartTime + " !");
    }
    else if ( instanceIds.size()>=maxNumOfThreads )
    {
      throw new PssInspectRunTimeException( "PssThreadsPool:registerThread Thread pool " + threadPoolName + 
                                       " already has " + maxNumOfThreads + " running threads, try again later !");
    }
    else
    {
      Date currTime = new Date();
      // The start time is stored as the value so that deRegisterThread can log how long the thread
      // ran.
      instanceIds.put( instanceId, currTime );
      PssOracleFpLoggers.mainLogger.fine(" Instance id " + instanceId + 
                                           " was registered at thread pool " + threadPoolName + " at " + currTime);
    }
  }

  /**
   * Unregisters a thread of a given pool upon exit of the current thread.
   * A warning is logged if no thread is registered for the instance.
   * @param instanceId uniquely identifies the Oracle instance that was connected to.
   */

  public synchronized void deRegisterThread( String instanceId )
  {
    // Deregistering an id that is not registered only logs a warning, so calling it twice after
    // one register does not throw.
    if ( instanceIds.containsKey(instanceId) )
    {
      Date currTime = new Date(); 
      Date threadStartTime = (Date) instanceIds.remove(instanceId); 
      PssOracleFpLoggers.mainLogger.fine(" Instance id " + instanceId + " was de-registered from" +
                                           " thread pool " + threadPoolName + " at " + currTime + ", which was started at " +
                                           threadStartTime + ", total running time is " +
                                           ( currTime.getTime()-threadStartTime.getTime() ) + " msec.");
      PssOracleFpLoggers.mainLogger.fine("instanceIds="+instanceIds);
    }
    else
    {
      PssOracleFpLoggers.mainLogger.warning("6000963",
                                            "Internal Error for instance %s. Check #product-OR# " +
                                            "#installation-FP# log files for more information.",
	                                        new Object[]{instanceId}, 
	                                        new Object[]{"Thread pool does not have thread registered for instance!", 
	                                        threadPoolName, instanceId});
    }
  }

}
