package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.LoggerInterface;
import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Document;
import org.jdom.Element;

/**
 * An implementation of a logger that writes log messages to System.err.
 * 
 *
 */
public class StreamLogger implements LoggerInterface {

  /**
   * This is stored as a long only so that Conf.getLong can use it as a default; init casts the
   * result to int.
   */
  protected static final long DEF_LEVEL = Level.FINE.intValue() ;
 
  protected int  currLevel ;
  protected String currContext;
  
  
  /**
   * Construct an empty logger object.
   * You should call method init() after this.
   */
  public StreamLogger() {}

  /**
   * Construct and initialize a new stream logger.
   * 
   * @param levelThreshold  Only messages over or equal to this level are traced.
   * @param context  Only messages with that context are traced.
   */
  public StreamLogger(int levelThreshold, String context) {
    this.currLevel = levelThreshold ;
    this.currContext = context;
  }
  
  
  /**
   * Initialize the logger by reading the parameters 
   * 'level' and 'context' from given configuration.
   * 
   * @param configuration the configuration to use
   * 
   * @throws Exception upon failure.
   */
  public void init(Conf configuration) throws Exception {
    this.currLevel = (int) configuration.getLong("level", DEF_LEVEL) ;
    this.currContext = configuration.getString("context", null) ;
  }
  
  
  /**
   * Implementation of the trace method of LoggerInterface.
   */
  public synchronized void trace(String context, 
      Level level, 
      String id, 
      Object message, 
      Object[] dumpableObjects) {
    
    if (!this.isOK(context, level)) 
      return ;
    
    String msg = "[ Level=" + level + ", Context=" + context + ", ID=" + id + " ]" ;
    System.err.println(msg) ;
    
    if (message != null)
      System.err.println(message) ;
    
    if (dumpableObjects != null) {
      for (int i=0; i<dumpableObjects.length; i++) {
        Object temp = dumpableObjects[i] ;
        if (temp == null) {
          System.err.println("null") ;
        } 
        else if (temp instanceof Throwable) {
          ((Throwable)temp).printStackTrace(System.err) ;          
        }
        else if (temp instanceof Document) {
          System.err.println(XMLUtil.XMLStructureToString((Document)temp)) ;
        }
        else if (temp instanceof Element) {
          System.err.println(XMLUtil.XMLStructureToString((Element)temp)) ;
        }
        else
          System.err.println(temp.toString()) ;
      }
    }
  }

  
  /**
   * Implementation of the trace method of LoggerInterface.
   */
  public synchronized void trace(String context, 
      Level level, String id, Object message, 
      Object[] params,
      Object[] dumpableObjects) {
    
    // The params are dropped, so any placeholders in message are printed as written.
    trace(context, level, id, message, dumpableObjects);
  }  
  
  
  /**
   * Determine whether a message of the given context and level should be traced
   */
  protected boolean isOK(String contextName, Level level) {
    // Any message at INFO or above passes whatever the threshold and context filter. Below INFO, a
    // message needs both a high enough level and a matching context, or a null currContext.
    return ((level.intValue() >= currLevel) &&
        ((currContext==null) || (currContext.equals(contextName))))
        || (level.intValue() >= Level.INFO.intValue());  // All important info messages 
                                                        // should always get into log. 
  }

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.utilities.LoggerInterface#isLoggerLevelEnabled(java.lang.String, com.sydalia.shared.util.logger.Level)
     */
    public boolean isLoggerLevelEnabled(String context, Level level) {
        return this.isOK(context, level);
    }
}
