package com.sydalia.fs.repgen;

/**
 *  This interface is implemented to interact with the underlying report engine
 */
public interface RepGenSession  {
  
  /**
   * Tells callers how many times a save may be retried after a retriable RepGenException.
   */
  public int getSaveRetryCount();
  
  /**
   * This  method will initate open report object from the default 
   * repository for this report engine
   * 
   * @param path path of the report. 
   * @return Report
   * @throws RepGenException
   */
  RepGenReport openReport(String path) throws RepGenException;


  
  /**
   * This method will close this session. 
   * No further calls to this session will be valid. 
   * @throws RepGenException
   * 
   */
   void close() throws RepGenException;
  
}
