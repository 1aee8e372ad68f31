/*
 * Wraps one summary record held as an array of string columns and exposes each column through a
 * typed getter. Column positions are fixed once by the static block. Numeric getters parse their
 * column on every call, so a malformed value only fails when that getter is read. Flag getters
 * compare against "1". replaceInstanceId is the only method that changes the record: it rewrites
 * the three coloring columns in place.
 */
package com.sydalia.insight.shared.stc.consumer;

import com.sydalia.insight.shared.stc.SmartlinkSummaryWebRecord;

/**
 * Implementation of the {@link SmartlinkSummaryWebRecord} interface for web summary records.
 */
public class WebRecord implements SmartlinkSummaryWebRecord {

   /**
    * Column indexes into values. The static block assigns them in order, so that order alone
    * defines the expected column layout.
    */
   private static int RECORD_TYPE;
   private static int START_TIME;
   private static int END_TIME;
   private static int RENDERING_PERIOD;
   private static int FIRSTBYTE_PERIOD;
   private static int IS_ACTIVE;
   private static int NETWORK_PERIOD;
   private static int SLA;
   private static int IS_NR_ACTIVITY;
   private static int INCOMING_COLORING;
   private static int CURRENT_ACTIVITY_ADDITION;
   private static int NEW_CURRENT_COLOR;
   private static int URL_TEXT;
   private static int NEW_URL_TEXT;
   private static int USER_AGENT;
   private static int USER_PLATFORM;
   private static int APP_USER_NAME;
   private static int LOCATION_ID;
   private static int CLIENT_IP;
   private static int CONTENT_TYPE_ID;
   private static int FILE_EXTENSION;
   private static int FILE_SIZE;
   private static int HTTP_METHOD;
   private static int IS_ERROR;
   private static int IS_ABANDONED;
   private static int IS_CACHED;
   private static int TITLE;
   private static int IS_AJAX;
   private static int SHOULD_RECALCULATE_DURATION;
   private static int APPLICATION_ID;

   static {

      // column indexes of the fields in the record values, in order
      int i = 0;
      // Indexes run from 0 (RECORD_TYPE) to 29 (APPLICATION_ID), so a record needs at least 30
      // entries or the later getters throw ArrayIndexOutOfBoundsException.
      RECORD_TYPE = i++;
      START_TIME = i++;
      END_TIME = i++;
      RENDERING_PERIOD = i++;
      FIRSTBYTE_PERIOD = i++;
      IS_ACTIVE = i++;
      NETWORK_PERIOD = i++;
      SLA = i++;
      IS_NR_ACTIVITY = i++;
      INCOMING_COLORING = i++;
      CURRENT_ACTIVITY_ADDITION = i++;
      NEW_CURRENT_COLOR = i++;
      URL_TEXT = i++;
      NEW_URL_TEXT = i++;
      USER_AGENT = i++;
      USER_PLATFORM = i++;
      APP_USER_NAME = i++;
      LOCATION_ID = i++;
      CLIENT_IP = i++;
      CONTENT_TYPE_ID = i++;
      FILE_EXTENSION = i++;
      FILE_SIZE = i++;
      HTTP_METHOD = i++;
      IS_ERROR = i++;
      IS_ABANDONED = i++;
      IS_CACHED = i++;
      TITLE = i++;
      IS_AJAX = i++;
      SHOULD_RECALCULATE_DURATION = i++;
      APPLICATION_ID = i++;
   }

   /**
    * The caller's array is stored as is, so edits made by replaceInstanceId are seen through that
    * same array reference.
    */
   String[] values;

   /**
    * Construct a new WebRecord
    * @param values
    */
   public WebRecord(String[] values) {

      this.values = values;
   }

   public double getStartTimeSec() {
      // Parsed on each call; a non-numeric start time throws NumberFormatException here rather
      // than in the constructor.
      return Double.parseDouble(values[START_TIME]);
   }

   public double getOrigStartTimeSec() {
      // There is no separate column for the original start time, so this returns the same value as
      // getStartTimeSec.
      return getStartTimeSec();
   }

   public double getEndTimeSec() {
      return Double.parseDouble(values[END_TIME]);
   }

   public int getStcSla() {
      return Integer.parseInt(values[SLA]);
   }

   public String getIncomingColoring() {
      return values[INCOMING_COLORING];
   }

   public String getCurrentActivityAddition() {
      return values[CURRENT_ACTIVITY_ADDITION];
   }

   public String getStcType() {
      return values[RECORD_TYPE];
   }

   public String getUrlText() {
      return values[URL_TEXT];
   }

   public String getAppUserName() {
      return values[APP_USER_NAME];
   }

   public long getLocationId() {
      return Long.parseLong(values[LOCATION_ID]);
   }

   public String getLocationText() {
      // For example, location 12 and client IP 345 give "12 (client-ip: 345)"; both columns are
      // parsed, so a malformed one throws.
      return getLocationId() + " (client-ip: " + getClientIp() + ")";
   }

   public int getClientIp() {
      // The column is parsed as an int, so a value outside int range throws NumberFormatException.
      return Integer.parseInt(values[CLIENT_IP]);
   }

   public boolean isActive() {

      // Flag columns are true only for exactly "1"; values such as "true", "0" or " 1" give false,
      // and a null entry throws NullPointerException.
      return values[IS_ACTIVE].equals("1");
   }

   public String getTitle() {
      return values[TITLE];
   }

   public boolean isNRActivity() {
      return values[IS_NR_ACTIVITY].equals("1");
   }

   public double getNetworkPeriodSec() {

      return Double.parseDouble(values[NETWORK_PERIOD]);
   }

   public boolean isError() {
      return values[IS_ERROR].equals("1");
   }

   public double getFirstBytePeriodSec() {
      return Double.parseDouble(values[FIRSTBYTE_PERIOD]);
   }

   public double getRenderingPeriodSec() {
      return Double.parseDouble(values[RENDERING_PERIOD]);
   }

   public String getFileType() {
      return values[FILE_EXTENSION];
   }

   public int getFileTypeId() {
      return Integer.parseInt(values[CONTENT_TYPE_ID]);
   }

   public double getBytesTotal() {
      return Double.parseDouble(values[FILE_SIZE]);
   }

   public boolean isAbandoned() {
      return values[IS_ABANDONED].equals("1");
   }

   public boolean isCached() {
      return values[IS_CACHED].equals("1");
   }

   public String getUserAgent() {
      return values[USER_AGENT];
   }

   public String getUserPlatform() {
      return values[USER_PLATFORM];
   }

   public String getHttpMethod() {
      return values[HTTP_METHOD];
   }

   public boolean isAjax() {
      return values[IS_AJAX].equals("1");
   }

   public String getNewUrlText() {
      return values[NEW_URL_TEXT];
   }

   public String getNewCurrentColor() {
      return values[NEW_CURRENT_COLOR];
   }

   /**
    * The environment id is read from the APPLICATION_ID column.
    */
   public int getEnvironmentId() {
      return Integer.parseInt(values[APPLICATION_ID]);
   }

   /**
    * Reads the SHOULD_RECALCULATE_DURATION column.
    */
   public boolean shouldCalculateDurationBySMT() {
      return values[SHOULD_RECALCULATE_DURATION].equals("1");
   }

   public String toSTCString(long sliceStartTime) {

      return null;
   }

   public void replaceInstanceId(String oldZone, String newZone) {

      // Only the incoming coloring, current activity addition and new current color columns are
      // rewritten; all other columns are left as they are.
      replaceInstanceId(INCOMING_COLORING, oldZone, newZone);
      replaceInstanceId(CURRENT_ACTIVITY_ADDITION, oldZone, newZone);
      replaceInstanceId(NEW_CURRENT_COLOR, oldZone, newZone);
   }

   private void replaceInstanceId(int i, String oldZone, String newZone) {

      if (values[i] != null) {

         // replaceAll treats "-" + oldZone as a regular expression and the match is not anchored.
         // For example, oldZone "3" and newZone "7" turn "a-3-b" into "a-7-b", but also "a-35"
         // into "a-75".
         values[i] = values[i].replaceAll("-" + oldZone, "-" + newZone);
      }
   }

}
