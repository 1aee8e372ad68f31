package com.sydalia.insight.shared.stc;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;

// SmartView STC Collector Interface ------------------------------------------------------------

/**
 * This interface describes the SmartLink framework's collector component(s).
 * <ul>
 * <li>
 * New records are added to the collector using the addRecord methods.
 * </li>
 * <li>
 * Termination can be done programmatically by invoking one of the finish() methods.
 * </li>
 * <li>
 * Termination can also occur programmatically by invoking the stop() method.
 * </li>
 * </ul>
 */

public interface SmartlinkCollector
{



  /**
   * Initializes this instance of collector for the specified start date.
   *
   * @param startDate          The date/time to be used to initialize this instance of collector.
   * @param expectedSliceCount The expected slice count for the specified start date.
   */
  void initSlice(final long startDate, final int expectedSliceCount);
    
 /**
  * Initializes this instance of collector for the specified start date for the given instance
  * @param instanceName specified instance name
  * @param gatheringReason    The gathering reason.
  * @param startDate          The date/time to be used to initialize this instance of collector.
  * @param expectedSliceCount The expected slice count for the specified start date.
  */
 void initSlice(final String instanceName, final int gatheringReason, final long startDate, final int expectedSliceCount);





  /**
    * Adds the specified web record information into its serve time
    * relative aggregation partition.
    *
    * @param aSmartlinkSummaryWebRecord The web stats record to be added.
    *
    * @throws PssInternalException If the specified record is invalid.
   **/
   void addRecord(SmartlinkSummaryWebRecord aSmartlinkSummaryWebRecord)
      throws PssInternalException;
  /**
    * Adds the specified metadata into a serve time aggregation partition.
    *
    * @param aMetaData The metadata to be added.
    * @param dollarVolumeSlaInCorrelation The dollar, volume and SLA values in correlation.
    * @param textMatchings contains any matchings detected for the metadata values.
    * @return String[] the grouping values for the operation
    *
    * @throws PssInternalException If the specified record is invalid.
   **/
    String[] addRecord(String aMetaData, String[] dollarVolumeSlaInCorrelation, final String textMatchings)
      throws PssInternalException;
  /**
   * Terminates the summarization process.
   *
   * @return TRUE if all the summary files have been generated, otherwise FALSE.
   */
  boolean finish();
  /**
   * These overloads differ only in where the output configuration comes from. Each one ends
   * summarization, like the no-argument finish().
   */
  boolean finish(String propertiesPath, String xslPath);
    boolean finish(byte[] mapFileBuf, String xmlString, String xslString, int numSlices, long collectorDate,
                   int elapsedTime) throws IOException;

    /**
     * stop() is the other way to end, apart from finish().
     */
    void stop();
}
