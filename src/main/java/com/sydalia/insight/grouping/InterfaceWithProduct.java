package com.sydalia.insight.grouping;

import com.sydalia.shared.util.logger.Logger;

/**
 * Interface to expose info provided by / returned back to primary software product
 */
public interface InterfaceWithProduct {

  /**
   * Provide pointer to logger configured by product.
   *
   * @return active logger instance
   */
  public Logger getLogger();

  /**
   * Call by component to check whether grouping is needed or not.
   *
   * @return true if product asked for grouping to run
   */
  public boolean isGroupingEnabled();

  /**
   * When grouping is completed or caught error on way, execution method will call this method to inform on completion status
   *
   * @param sourceTable       table that was synced and triggered the dim table attribute calculation
   * @param affectedDimTable  table whose grouping header was updated
   * @param completedOk       execution mode - true if update was successful
   * @param caughtException   null if everything went fine. if something went wrong, provide the exception object thrown
   */
  public void reportRunResults(String sourceTable, String affectedDimTable, boolean completedOk, Exception caughtException);
}
