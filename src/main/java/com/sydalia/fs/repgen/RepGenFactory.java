package com.sydalia.fs.repgen;

/**
 *  This interface is implemented to interact with the underlying report engine
 */
public interface RepGenFactory {


  /**
   * This method will initiate creating a session to the default report engine repository
   * @return RepGenSession this 
   * @throws RepGenException. 
   */
  RepGenSession openSession() throws RepGenException;
  
  /**
  * This method will initiate creating a session to the GUI report engine repository
  * @return RepGenSession this 
  * @throws RepGenException. 
  */
  RepGenSession openGUISession() throws RepGenException;
  
  
  /**
   * Report if this  factory available in the current system or not
   * 
   */
  public abstract boolean isAvailable();

  /**
   * This methode to allow for duplicating existing report design to 
   * centralized a copy of the repository. 
   * 
   * @param path 
   */
  public abstract void duplicateReport(String path,String newRepName) throws RepGenException;
  
  
  /**
   * This method is to remove certain report design from the centralize reporsitory. 
   * @param path
   * @throws RepGenException
   */
  
  public abstract void deleteReport(String path) throws RepGenException;
  
}
