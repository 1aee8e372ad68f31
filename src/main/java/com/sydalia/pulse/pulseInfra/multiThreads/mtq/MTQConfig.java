/*
 * An immutable holder of queue settings. The constructor normalises each argument: out-of-range
 * values are replaced, and a warning is logged with the setting's label, the rejected value and
 * the substitute. Getters return only the normalised values.
 */
package com.sydalia.pulse.pulseInfra.multiThreads.mtq;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

public class MTQConfig {

  // private members

  private static LogServices rlogger = LogWizard.getLogger(
  "com.sydalia.alerts.infra.mtq",
  "PU", "PUPNT", true);

  /**
   * Either positive or UNLIMITED after construction.
   */
  private int m_maxElements;
  private boolean m_urgentSupport;
  /**
   * Bulk sizes and thread pool limits are at least 1 after construction, and timeouts are at least
   * 0.
   */
  private int  m_regularBulkSize    ;
  private long m_regularBulkTimeout ;
  private int  m_regularThreadPoolLimit ;
  private int  m_urgentBulkSize     ;
  private long m_urgentBulkTimeout  ;
  private int  m_urgentThreadPoolLimit  ;
  /**
   * Marks no limit for maxElements; it is the only value below 1 that is kept as given.
   */
  public static final int UNLIMITED = -1;

  //---------------------------------------------------------------------------
  // Constructors
  //---------------------------------------------------------------------------

  public MTQConfig(int maxElements, boolean urgentSupport,
             int  regularBulkSize,
             int  urgentBulkSize,
             long regularBulkTimeout,
             long urgentBulkTimeout,
             int  regularThreadPoolLimit,
             int  urgentThreadPoolLimit) {

      // A value of 0 becomes 1, any value below -1 becomes UNLIMITED, and -1 and positive values
      // are kept; for example, -5 is stored as -1.
      if (maxElements == 0) {
          // Log arguments are the setting label, the rejected value, and the value substituted for
          // it.
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Max Elements", new Integer(maxElements), String.valueOf(1)});
        m_maxElements = 1;
      }
      else if (maxElements < UNLIMITED) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Max Elements", new Integer(maxElements), "UNLIMITED"});
        m_maxElements = UNLIMITED;
      }
      else {
        m_maxElements = maxElements;
      }

      // Taken as given, with no check.
      m_urgentSupport           = urgentSupport;
      // For example, a regularBulkSize of 0 or -3 is stored as 1.
      if (regularBulkSize < 1) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Regular Bulk Size", new Integer(regularBulkSize), String.valueOf(1)});
        m_regularBulkSize = 1;
      }
      else {
        m_regularBulkSize = regularBulkSize;
      }
      if (urgentBulkSize < 1) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Urgent Bulk Size", new Integer(urgentBulkSize), String.valueOf(1)});
        m_urgentBulkSize = 1;
      }
      else {
        m_urgentBulkSize = urgentBulkSize;
      }
      // Negative timeouts are clamped to 0, and the same rule holds for the urgent timeout below.
      if (regularBulkTimeout < 0) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Regular Bulk Timeout", new Long(regularBulkTimeout), "zero (no timeout)"});
        m_regularBulkTimeout = 0;
      }
      else {
        m_regularBulkTimeout = regularBulkTimeout;
      }
      if (urgentBulkTimeout < 0) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Urgent Bulk Timeout", new Long(urgentBulkTimeout), "zero (no timeout)"});
        m_urgentBulkTimeout = 0;
      }
      else {
        m_urgentBulkTimeout = urgentBulkTimeout;
      }

     // A limit below 1 would leave the pool with no threads, so it is raised to 1.
     if (regularThreadPoolLimit < 1) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Regular Thread Pool Limit", new Integer(regularThreadPoolLimit), String.valueOf(1)});
        m_regularThreadPoolLimit = 1;
      }
      else {
        m_regularThreadPoolLimit = regularThreadPoolLimit;
      }

      if (urgentThreadPoolLimit < 1) {
          rlogger.log(LogServices.WARNING, "3511000", new Object[]{"Urgent Thread Pool Limit", new Integer(urgentThreadPoolLimit), String.valueOf(1)});
        m_urgentThreadPoolLimit = 1;
      }
      else {
        m_urgentThreadPoolLimit = urgentThreadPoolLimit;
      }
  }

  //---------------------------------------------------------------------------

  public int getMaxElements() {
    // May return UNLIMITED (-1), so check for it before treating the value as a count.
    return m_maxElements;
  }

  public boolean getUrgentSupport() {
    return m_urgentSupport;
  }

  public int getRegularBulkSize() {
    return m_regularBulkSize;
  }

  public long getRegularBulkTimeout() {
    return m_regularBulkTimeout;
  }

  public int getRegularThreadPoolLimit() {
      return m_regularThreadPoolLimit;
  }

  public int getUrgentBulkSize() {
    return m_urgentBulkSize;
  }

  public long getUrgentBulkTimeout() {
    return m_urgentBulkTimeout;
  }

    public int getUrgentThreadPoolLimit() {
        return m_urgentThreadPoolLimit;
    }

}
