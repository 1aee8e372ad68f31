package com.sydalia.fs.repgen;

import java.util.Map;

/**
 *  This interface is implemented to interact with the underlying report engine
 */

public interface RepGenReport {

  /**
   * Saves the report object with the given name in the db. 
   * 
   * @throws RepGenException
   */

  public  void saveAs(String reportName) throws RepGenException;
  
  /**
   * Saves the generated report as a PDF file. 
   * @param path references to the physical location of the PDF file. 
   * @throws RepGenException
   */
  public  void saveAsPDF(String path) throws RepGenException;
  
  
  /**
   * Returns back the report as a byte array of a PDF file.
   * @throws RepGenException
   */
  public byte[]  getAsPDF() throws RepGenException;

  /**
   * Saves the generated report as a HTML file. 
   * @param path references to the physical location of the HTML file. 
   * @throws RepGenException
   */
  public  void saveAsHTML(String path) throws RepGenException;
  
  /**
   * Returns the report as a byte array of a Html file.
   * @throws RepGenException
   */
  public byte[] getAsHTML()throws RepGenException;
  
  /**
   * run this report with the specified parameters. 
   */

  public  void run(Map<String,Object> params) throws RepGenException;

  /**
   * Saves the report object in the given mode. 
   * 
   * @throws RepGenException
   */

  public void save(String sMode) throws RepGenException;
  
  /**
   * save the report first or throw exception
   * @throws RepGenException
   */
  public  void save() throws RepGenException;
  /**
   * returns back the parameters of the report.
   * @return
   * @throws RepGenException
   */
  public abstract Map<String,Object> getParameters() throws RepGenException;
  
  /** Sets the parameters of the report */
  public abstract void setParameters(Map<String,Object> params) throws RepGenException;
  
  /*Returns back the name of this report*/
  public abstract String getName()throws RepGenException;
  
  /**
   * Lets callers tell report kinds apart.
   */
  public abstract String getReportType()throws RepGenException;
  /**
   * Passes per-column aggregation codes to the report, one char per column.
   */
  public abstract void setCntAggr(char[] cntAggr);

}
