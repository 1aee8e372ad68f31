/*
 * Caches, for each instance id read from a downtime calendar table, the five-minute slice
 * timestamps covered by its non-deleted downtime ranges within a loaded window of days.
 * getInstance creates the single instance and loads the default window, which runs from midnight
 * today minus two days to midnight today plus two days. isSliceInDownTime widens or resets the
 * window when asked about a slice outside it. handleEvent reloads the default window on a sync
 * notification. Each reload replaces dtHash under syncObj and refills it from one query via
 * buildCache.
 */
package com.sydalia.shared.dbms.downtime;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

public class DownTimeCache extends DstMsgHandlerNotifyOnly {

  private static DownTimeCache singelton         = null;
  /**
   * Maps instance id to a map whose keys are slice timestamps; every value is null, so only key
   * presence matters.
   */
  private HashMap<Integer, HashMap<Timestamp, Object>> dtHash    = null;
  /**
   * fromDay and toDay bound the loaded window and are assigned in refreshCache before the rebuild,
   * outside syncObj.
   */
  private Timestamp        fromDay  = null;
  private Timestamp        toDay    = null;
  private static final int DEFAULT_DAYS_RANGE = 2;
  private Logger           m_logger = LogService.loadLogger("com.sydalia.shared.dbms.downtime", null, "IN", "INBA", null, null, false, null);
  /**
   * Guards replacing dtHash and reading instance maps from it.
   */
  private Object           syncObj = new Object();

  /**
   * Get instance command.
   */
  public synchronized static DownTimeCache getInstance() throws PssInternalException {
    if (singelton == null) {
      singelton = new DownTimeCache();
      singelton.refreshCache();
    }
    return singelton;
  }

  /**
   * is In Down Time command. (returns false if the instance has no down time cached)
   */
  public boolean isSliceInDownTime(int instance, Timestamp sliceTime) throws Exception {
    HashMap<Timestamp, Object> instanceHash;
    // Works on a copy so that clearing the nanos does not change the caller's timestamp.
    Timestamp   tempSliceTime = new Timestamp(sliceTime.getTime());
    
    // Timestamp equality also compares nanos, so a slice matches only when it lands exactly on a
    // cached key.
    tempSliceTime.setNanos(0);
    
    if ((tempSliceTime.getTime() < fromDay.getTime()) || (tempSliceTime.getTime() > toDay.getTime())) {
      // The default window starts two days back, so this test becomes true one day after loading;
      // the stale window is reset before the widening below uses fromDay and toDay.
      if (DateUtil.addDays(fromDay, 3) .getTime() <= I3Time.getTime()) {
        refreshCache();
      }
      if (tempSliceTime.getTime() < fromDay.getTime()) {
        synchronized (syncObj) {
          // The whole cache is rebuilt over the wider range, not only the missing days.
          refreshCache(tempSliceTime, toDay);
        }
      } else if (tempSliceTime.getTime() > toDay.getTime()) {
        synchronized (syncObj) {
          refreshCache(fromDay, tempSliceTime);
        }
      }
    }
    
    synchronized (syncObj) {
      instanceHash = dtHash.get(new Integer(instance));
    }
    
    // No map means the query returned no rows for this instance in the window.
    if (instanceHash == null) {
      return false;
    }
    return instanceHash.containsKey(tempSliceTime);
  }

  /**
   * Refresh cache command with default of +- DEFAULT_DAYS_RANGE
   */
  public void refreshCache() throws PssInternalException {
    // get current time, and reset the time to midnight
    Timestamp t = new Timestamp(System.currentTimeMillis());
    String sTimestamp = t.toString();
    // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f..., so the first 11 characters are the date
    // and the trailing space.
    t = Timestamp.valueOf(sTimestamp.substring(0, 11) + "00:00:00.0");
    // Decrease/Increase the time by DEFAULT_DAYS_RANGE
    Timestamp from = DateUtil.DecreaseDays(t, DEFAULT_DAYS_RANGE);
    Timestamp to = DateUtil.addDays(t, DEFAULT_DAYS_RANGE);
    refreshCache(from, to);
  }

  private void refreshCache(Timestamp fromTime, Timestamp toTime) throws PssInternalException {
    fromDay = fromTime;
    toDay = toTime;
    synchronized (syncObj) {
      dtHash = new HashMap<Integer, HashMap<Timestamp, Object>>();
      // Passing -1 leaves the instance filter off, so all instances are loaded.
      buildCache(fromTime, toTime, -1);
    }
  }

  private void buildCache(Timestamp fromTime, Timestamp toTime, int instance) throws PssInternalException {
    ConnectionManager cm = null;
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String sqlQuery = null;
    // running query and get the records which match the range partially or completely
    sqlQuery = " SELECT INDC_INCE_ID, INDC_START_TIME, INDC_END_TIME FROM PS_INDC_DOWNTIME_CALENDAR WHERE ((INDC_START_TIME between ? and ?) or (INDC_END_TIME between ? and ?) or (INDC_START_TIME < ? and INDC_END_TIME > ?))  AND INDC_DELETED = 'F'"
      + (instance != -1 ? " AND INDC_INCE_ID = " + instance : "")
     + " ORDER BY INDC_INCE_ID, INDC_START_TIME";
    try {
      cm = ConnectionManager.getInstance();
      con = cm.getConnection("pw");
      ((ConnectionTimestamp)con).setActivatePres(true);
      pstmt = con.prepareStatement(sqlQuery);
      // The six parameters bind the window three times, matching rows that start in it, end in it,
      // or span it.
      DBUtilities.setPwNotNullableTimestamp(pstmt, 1, fromTime);
      DBUtilities.setPwNotNullableTimestamp(pstmt, 2, toTime);
      DBUtilities.setPwNotNullableTimestamp(pstmt, 3, fromTime);
      DBUtilities.setPwNotNullableTimestamp(pstmt, 4, toTime);
      DBUtilities.setPwNotNullableTimestamp(pstmt, 5, fromTime);
      DBUtilities.setPwNotNullableTimestamp(pstmt, 6, toTime);
      rs = pstmt.executeQuery();
      int lastInstance = -1;
      int currInstance = -1;
      HashMap<Timestamp, Object> currHash = null;
      while (rs.next()) {
        currInstance = rs.getInt(1);
        Timestamp currFrom = rs.getTimestamp(2);
        Timestamp currTo = rs.getTimestamp(3);
        // When a new instance starts, insert a new hash for it
        if (lastInstance != currInstance) {
          // Rows are ordered by instance id, so a new inner map is created only when the id
          // changes.
          lastInstance = currInstance;
          currHash = new HashMap<Timestamp, Object>(576);
          dtHash.put(new Integer(currInstance), currHash);
        }
        // Run over all slices of this downTime range and insert them
        // into the hash
        while (currFrom.getTime() <= currTo.getTime()) {
          // A separate key object is needed because currFrom is advanced in place. Keys step five
          // minutes from the row's start up to and including its end. For example, a row from
          // 16:00 to 16:12 yields 16:00, 16:05 and 16:10, so a query for 16:07 returns false.
          Timestamp currTimeSlice = new Timestamp(currFrom.getTime());
          if (currHash != null) {
            currHash.put(currTimeSlice, null);
          }
          // increase it in 5 Min
          currFrom.setTime(currFrom.getTime() + (5 * 60 * 1000));
        }
      }
      rs.close();
      pstmt.close();
      cm.freeConnection(con);
    } catch (Exception ex) {
      // After logging, the open resources are closed and the error is rethrown as InfraException
      // for refreshCache's callers.
      m_logger.log(Level.SEVERE, "2050147", null, new Object[] { sqlQuery }, ex);
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if (cm != null) {
          cm.freeConnection(con);
        }
      } catch (Exception ex1) {
      }
      throw new InfraException(ex, "refresh failed");
    }
  }

  /**
   * DownTime sync handler
   */
  public void handleEvent(DstRequestNotifyOnly data) {
    try {
      // Any refresh failure is caught and ignored, so the notification handler never throws.
      getInstance().refreshCache();
    } catch (Exception ex) {
    }
  }
  
  /**
   * Loads the cache, checks a single instance id and timestamp, and prints the result.
   */
  public static void main(String[] args) {
    
    try {
      DownTimeCache downTimeCache1 = DownTimeCache.getInstance();
    Timestamp t = Timestamp.valueOf ("2003-11-14 16:00:00.0");
    boolean b = downTimeCache1.isSliceInDownTime(1031, t);
    System.out.println("result of " + t.toString() + " = " + b);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
