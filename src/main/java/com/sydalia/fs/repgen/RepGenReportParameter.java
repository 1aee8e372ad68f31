package com.sydalia.fs.repgen;

/**
 *  This interface is implemented to interact with the underlying report engine
 */
public interface RepGenReportParameter  {
  /** Returns back the value of this parameter */
  
  public abstract String getValue()throws  RepGenException;
  /**Sets the value of this parameter 
   * @throws RepGenException */
  
  public abstract void setValue(String value) throws RepGenException;

}
