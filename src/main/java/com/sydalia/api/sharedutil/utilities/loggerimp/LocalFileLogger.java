package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.LoggerInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * An implementation of a file logger that writes log messages to a proprietary file.
 * 
 *
 */
public class LocalFileLogger implements LoggerInterface {

  protected String m_productCode;
  protected String m_installationCode;
  protected String m_technologyCode;  
  
  /**
   * Construct an empty logger object.
   * You should call method init() after this.
   */
  public LocalFileLogger() {}
  
  
  /**
   * Construct and initialize a new local file logger 
   * with given parameters.
   * 
   * @param productCode  The product code.
   * @param installationCode  The installation code.
   * @param technologyCode  The technology code.
   */
  public LocalFileLogger(String productCode, 
      String  installationCode, String  technologyCode) {
    this.m_productCode = productCode ;
    this.m_installationCode = installationCode ;
    this.m_technologyCode = technologyCode ;  
  }
  
  
  /**
   * Initialize the logger by reading parameters from a given
   * {@link com.sydalia.api.sharedutil.configuration.Conf}.
   * 
   *  @param conf  the configuration object to read from.
   *  
   * @throws Exception upon failure.
   */
  public void init(Conf conf) throws Exception {
    this.m_productCode = conf.getString("product-code") ;
    this.m_installationCode = conf.getString("installation-code") ;
    this.m_technologyCode = conf.getString("technology-code") ;
  }


  /**
   * Implementation of the trace() method of LoggerInterface.
   */
  public synchronized void trace(String context, 
      Level level, 
      String id, 
      Object message, 
      Object[] dumpableObjects) {
    
    // The logger is looked up again on every call, with no instance name, no per-instance
    // sub-folder and null for the last argument. This call matches the one in the other trace
    // method and in isLoggerLevelEnabled.
    Logger logger = LogService.loadLoggerLocal(context, null, 
        this.m_productCode, this.m_installationCode, null, this.m_technologyCode, false, null) ;
    
    // This trace filters by comparing the level numbers directly, while isLoggerLevelEnabled asks
    // the logger. The two can disagree if the logger's own check is different.
    if (level.intValue() >= logger.getLevel().intValue()) {
      String sMsg = (message != null ? message.toString() : null) ;
      logger.log(level, id, sMsg, null, dumpableObjects);      
    }  
  }
  
  
  /**
   * Implementation of the trace() method of LoggerInterface.
   */
  public synchronized void trace(String context, 
      Level level, 
      String id, 
      Object message,
      Object[] params, 
      Object[] dumpableObjects) {
    
    Logger logger = LogService.loadLoggerLocal(context, null, 
        this.m_productCode, this.m_installationCode, null, this.m_technologyCode, false, null) ;
    
    if (level.intValue() >= logger.getLevel().intValue()) {
      String sMsg = (message != null ? message.toString() : null) ;
      logger.log(level, id, sMsg, params, dumpableObjects);      
    }  
  }

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.utilities.LoggerInterface#isLoggerLevelEnabled(java.lang.String, com.sydalia.shared.util.logger.Level)
     */
    public boolean isLoggerLevelEnabled(String context, Level level) {
        Logger logger = LogService.loadLoggerLocal(context, null, this.m_productCode, this.m_installationCode, null, this.m_technologyCode,
                false, null);
        return logger.isLoggerLevelEnabled(level);
    }


}
