package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.shared.util.logger.Level;

/**
 * An implementation of a logger that writes log messages to System.err.
 * 
 * This implementation of StreamLogger also prints the name of the thread
 * from which the message was written.
 * 
 */
public class ThreadedStreamLogger extends StreamLogger {
  
  /**
   * Construct an empty logger object.
   * You should call method init() after this.
   */
  public ThreadedStreamLogger() {}
  

  /**
   * Construct and initialize a new stream logger.
   * 
   * @param levelThreshold  Only messages over or equal to this level are traced.
   * @param context  Only messages with that context are traced.
   */
  public ThreadedStreamLogger(int levelThreshold, String context) {
    super(levelThreshold, context) ;
  }

  
  /**
   * Implementation of the trace method of LoggerInterface: the name of the thread
   * follows the message id (the parameters' form comes here too).
   */
  public synchronized void trace(String context, Level level, String id, Object message, Object[] dumpableObjects) {
    super.trace(context, level, id + ", Thread=" + Thread.currentThread().getName(), message, dumpableObjects);
  }

  /**
   * Traces a message together with the name of the thread from
   * which the message came.
   */
  public synchronized void trace(String contextName, Level level, Throwable e, Object obj) {

    if (!this.isOK(contextName, level)) 
      return ;
    
    String msg = "[ Contex=" + contextName + 
      ", Level=" + level + 
      ", Thread=" + Thread.currentThread().getName() + " ]" ;
    System.err.println(msg) ;

    if (obj != null)
      System.err.println(obj) ;

    if (e != null)
      e.printStackTrace(System.err) ;
    
  }
}
