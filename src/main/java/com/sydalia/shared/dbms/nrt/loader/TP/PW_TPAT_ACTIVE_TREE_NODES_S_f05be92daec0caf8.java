/*
 * Builds and binds the INSERT for one row of PW_TPAT_ACTIVE_TREE_NODES_S. The table kind is
 * "STATISTICS", with no temporary table, no summary, no extra DML and an empty snapshot map.
 * getSqlInsertStatementText gives a fixed text with 73 placeholders, and setParameters fills the
 * prepared statement from one string array. values[i] always goes to placeholder i + 3, so
 * placeholders 3 to 73 are set here. Placeholders 1 and 2, the received timestamp and PWHG id
 * columns, are not touched by this code.
 */
package com.sydalia.shared.dbms.nrt.loader.TP;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

public class PW_TPAT_ACTIVE_TREE_NODES_S_f05be92daec0caf8 implements LoadClassInterface {
  /**
   * Anonymous HashMap subclass with initial capacity 5, hence its own serialVersionUID. It starts
   * empty, and getSnapshotTables returns this same instance on every call.
   */
  private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5) {
    private static final long serialVersionUID = 1L;
  };

  // --------------------------------------------------------------------------
  private static final String m_SqlInsertTextBody =
    " (TPAT_RECIEVED_TIMESTAMP, TPAT_PWHG_ID, TPAT_TIMESTAMP, TPAT_MINUTES_COUNT_SUM, TPAT_ENV_ID, " +
    "TPAT_ROOT_APPTIER_ID, TPAT_ROOT_CONTEXT_HV, TPAT_CALLER_APPTIER_ID, TPAT_CALLER_CONTEXT_HV, " +
    "TPAT_APPTIER_ID, TPAT_PWII_INSTANCE_ID, TPAT_DIM1_HV, TPAT_DIM2_HV, TPAT_CONTEXT_HV, TPAT_TECH_CODE, " +
    "TPAT_COLORING_FLAG, TPAT_HAS_CHILD_MAX, TPAT_DEPTH_MAX, TPAT_USER_ID, TPAT_LOCATION_ID, TPAT_PLATFORM_ID, " +
    "TPAT_BROWSER_TYPE, TPAT_CONTENT_TYPE, TPAT_METHOD_TYPE, TPAT_UD_HASH_1, " +
    "TPAT_UD_HASH_2, TPAT_WEB_ERRORS_SUM, TPAT_FIRST_BYTE_TIME_SUM, " +
    "TPAT_RENDERING_TIME_SUM, TPAT_NETWORK_TIME_SUM, TPAT_RESULT_SIZE_SUM, " +
    "TPAT_ABANDON_COUNT_SUM, TPAT_CLIENT_CACHE_HITS_SUM, TPAT_CLIENT_NO_CACHE_HITS_SUM, " +
    "TPAT_NET_TIME_SUM, TPAT_GROSS_TIME_SUM, TPAT_GROSS_TIME_SQUARES_SUM, TPAT_REQUESTS_SUM, " +
    "TPAT_LONGEST_RESPONSE_TIME_MAX, TPAT_NOT_RESPONDING_SUM, TPAT_PARALLEL_FACTOR_AVG, " +
    "TPAT_WEB_CLIENT_TIME_SUM, TPAT_WEB_SERVER_TIME_SUM, TPAT_J2EE_TIME_SUM, TPAT_DOT_NET_TIME_SUM, " +
    "TPAT_DATABASE_TIME_SUM, TPAT_TUXEDO_TIME_SUM, TPAT_SAP_RFC_TIME_SUM, TPAT_CONTENT_MANAGER_TIME_SUM, " +
    "TPAT_EXITPOINT_TIME_SUM, TPAT_UNMONITORED_TIME_SUM, TPAT_OTHER_CT_TIME_SUM, " +
    "TPAT_IMG_CT_TIME_SUM, TPAT_STATIC_CT_TIME_SUM, TPAT_DYNAMIC_CT_TIME_SUM, " +
    "TPAT_JSCRIPT_CT_TIME_SUM, TPAT_CSS_CT_TIME_SUM, TPAT_XML_CT_TIME_SUM, " +
    "TPAT_FLASH_CT_TIME_SUM, TPAT_VIDEO_CT_TIME_SUM, TPAT_AUDIO_CT_TIME_SUM, " +
    "TPAT_DATA_CT_TIME_SUM, TPAT_SLA_RED_SUM, " +
    "TPAT_SLA_YELLOW_SUM, TPAT_SLA_GREEN_SUM, " +
    "TPAT_SLA_NONE_SUM, TPAT_GRP_ID, TPAT_GRP_RULE_ID, TPAT_GRP_VOLUME_FLAG, " +
    "TPAT_GRP_SLA_FLAG, TPAT_GRP_DOLLAR_VALUE, TPAT_DESTINATION_HV, TPAT_SHORTST_RESPONSE_TIME_MIN) " +
    "VALUES(" +
    "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," +
    "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," +
    "?,?,?,?,?,?,?,?,?,?," + "?,?,?)";

  // --------------------------------------------------------------------------
  private static String getTempTableName() {
    // The comparison is case-sensitive, so any value other than exactly "oracle" gets the
    // '#'-prefixed name, e.g. "#TMP_TPAT_ACTIVE_TREE_NODES_S".
    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
      return "TMP_TPAT_ACTIVE_TREE_NODES_S";
    }
    else {
      return "#TMP_TPAT_ACTIVE_TREE_NODES_S";
    }
  }

  // --------------------------------------------------------------------------
  private static String getOptionFunction() {
    // Oracle and postgres get no hint text. Every other type gets the KEEPFIXED PLAN option,
    // padded with spaces so it can be appended straight after a statement.
    if (StsLoaderPW.getPwDbmsType().equals("oracle") || StsLoaderPW.getPwDbmsType().equals("postgres")) {
      return "";
    }
    else {
      return " OPTION (KEEPFIXED PLAN) ";
    }
  }

  // --------------------------------------------------------------------------
  private static String getNoLogging() {
    // This runs during class initialisation, because the static m_SqlInsertText calls it. On
    // "oracle" the text therefore reads "INSERT INTO PW_TPAT_ACTIVE_TREE_NODES_S NOLOGGING
    // (TPAT_RECIEVED_TIMESTAMP, ...". The trailing space keeps the word apart from the column
    // list.
    if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
      return "NOLOGGING ";
    }
    else {
      return "";
    }
  }

  // --------------------------------------------------------------------------
  private static final String[] m_AdditionalTexts = new String[0];
                                  
  // --------------------------------------------------------------------------
  public String[] getAdditionalDMLsTexts(long sliceStartTime) {
    // Returns the same zero-length array whatever the slice time.
    return m_AdditionalTexts;
  }

  // --------------------------------------------------------------------------
  private static final String m_SqlInsertText = "INSERT INTO PW_TPAT_ACTIVE_TREE_NODES_S " + getNoLogging() + m_SqlInsertTextBody;

  // --------------------------------------------------------------------------
  public String getSqlInsertStatementText(long sliceStartTime) {
    // The text was fixed when the class loaded, so a later change in the type reported by
    // StsLoaderPW does not alter it; sliceStartTime plays no part.
    return m_SqlInsertText;
  }

  // --------------------------------------------------------------------------
  public String getTableType() {
    return "STATISTICS";
  }

  // --------------------------------------------------------------------------
  public String getCreateTemporaryTableText() {
    return null;
  }

  // --------------------------------------------------------------------------
  public HashMap<String, String> getSnapshotTables() {
    return m_snapshotMap;
  }

  // --------------------------------------------------------------------------
  public boolean hasSummary() {
    return false;
  }

  // --------------------------------------------------------------------------
  public void setParameters(PreparedStatement ps, String[] values) throws Exception{
    //Statistics Columns
    ps.setTimestamp(3, PsDateFormat.parse(values[0]));
    // Placeholder 3 already received values[0] as a timestamp parsed by PsDateFormat, and the
    // offset of 3 holds from here on: values[1] goes to 4, TPAT_MINUTES_COUNT_SUM, as a double.
    // Required fields are parsed with no null check. On null, Long.parseLong and Integer.parseInt
    // throw NumberFormatException and Double.parseDouble throws NullPointerException; an empty
    // string throws NumberFormatException in all three. Any such exception leaves setParameters.
    ps.setDouble(4,Double.parseDouble(values[1]));
    ps.setInt(5,Integer.parseInt(values[2]));
    ps.setInt(6,Integer.parseInt(values[3]));
    ps.setLong(7,Long.parseLong(values[4]));
    ps.setInt(8,Integer.parseInt(values[5]));
    ps.setLong(9,Long.parseLong(values[6]));
    ps.setInt(10,Integer.parseInt(values[7]));
    ps.setInt(11,Integer.parseInt(values[8]));
    ps.setLong(12,Long.parseLong(values[9]));
    ps.setLong(13,Long.parseLong(values[10]));
    ps.setLong(14,Long.parseLong(values[11]));
    // TPAT_TECH_CODE at 15 and TPAT_COLORING_FLAG at 16 go through StsLoaderPW.truncate, with
    // limits 255 and 256.
    ps.setString(15,StsLoaderPW.truncate(values[12], 255));
    ps.setString(16,StsLoaderPW.truncate(values[13], 256));
    // values[14] is bound as a string without parsing, so any conversion into TPAT_HAS_CHILD_MAX
    // is left to the driver and database.
    ps.setString(17,values[14]);
    ps.setInt(18,Integer.parseInt(values[15]));
    // From here through placeholder 34 each element may be null, and a null is written as SQL NULL
    // of the column's JDBC type: NUMERIC for int and long columns, DOUBLE for doubles. A non-null
    // element must still parse, so an empty string throws.
    if (values[16] != null) {
      ps.setLong(19,Long.parseLong(values[16]));
    }
    else {
      ps.setNull(19, java.sql.Types.NUMERIC);
    }
    if (values[17] != null) {
      ps.setLong(20,Long.parseLong(values[17]));
    }
    else {
      ps.setNull(20, java.sql.Types.NUMERIC);
    }
    if (values[18] != null) {
      ps.setLong(21,Long.parseLong(values[18]));
    }
    else {
      ps.setNull(21, java.sql.Types.NUMERIC);
    }
    if (values[19] != null) {
      ps.setLong(22,Long.parseLong(values[19]));
    }
    else {
      ps.setNull(22, java.sql.Types.NUMERIC);
    }
    if (values[20] != null) {
      ps.setInt(23,Integer.parseInt(values[20]));
    }
    else {
      ps.setNull(23, java.sql.Types.NUMERIC);
    }
    if (values[21] != null) {
      // TPAT_METHOD_TYPE is the only optional text column here. A null becomes a VARCHAR NULL; any
      // other value goes through truncate with limit 128.
      ps.setString(24,StsLoaderPW.truncate(values[21], 128));
    }
    else {
      ps.setNull(24, java.sql.Types.VARCHAR);
    }
    if (values[22] != null) {
      ps.setLong(25,Long.parseLong(values[22]));
    }
    else {
      ps.setNull(25, java.sql.Types.NUMERIC);
    }
    if (values[23] != null) {
      ps.setLong(26,Long.parseLong(values[23]));
    }
    else {
      ps.setNull(26, java.sql.Types.NUMERIC);
    }
    if (values[24] != null) {
      ps.setLong(27,Long.parseLong(values[24]));
    }
    else {
      ps.setNull(27, java.sql.Types.NUMERIC);
    }
    if (values[25] != null) {
      ps.setDouble(28,Double.parseDouble(values[25]));
    }
    else {
      ps.setNull(28, java.sql.Types.DOUBLE);
    }
    if (values[26] != null) {
      ps.setDouble(29,Double.parseDouble(values[26]));
    }
    else {
      ps.setNull(29, java.sql.Types.DOUBLE);
    }
    if (values[27] != null) {
      ps.setDouble(30,Double.parseDouble(values[27]));
    }
    else {
      ps.setNull(30, java.sql.Types.DOUBLE);
    }
    if (values[28] != null) {
      ps.setDouble(31,Double.parseDouble(values[28]));
    }
    else {
      ps.setNull(31, java.sql.Types.DOUBLE);
    }
    if (values[29] != null) {
      ps.setLong(32,Long.parseLong(values[29]));
    }
    else {
      ps.setNull(32, java.sql.Types.NUMERIC);
    }
    if (values[30] != null) {
      ps.setLong(33,Long.parseLong(values[30]));
    }
    else {
      ps.setNull(33, java.sql.Types.NUMERIC);
    }
    if (values[31] != null) {
      ps.setLong(34,Long.parseLong(values[31]));
    }
    else {
      ps.setNull(34, java.sql.Types.NUMERIC);
    }
    // Placeholders 35 to 38, the net, gross and gross-squares time sums and the requests sum, are
    // required.
    ps.setDouble(35,Double.parseDouble(values[32]));
    ps.setDouble(36,Double.parseDouble(values[33]));
    ps.setDouble(37,Double.parseDouble(values[34]));     
    ps.setLong(38,Long.parseLong(values[35]));
    // TPAT_LONGEST_RESPONSE_TIME_MAX at 39 is the only optional field between 35 and 66.
    if (values[36] != null) {
      ps.setDouble(39,Double.parseDouble(values[36]));
    }
    else {
      ps.setNull(39, java.sql.Types.DOUBLE);
    }
    ps.setLong(40,Long.parseLong(values[37]));
    ps.setDouble(41,Double.parseDouble(values[38]));
    ps.setDouble(42,Double.parseDouble(values[39]));
    ps.setDouble(43,Double.parseDouble(values[40]));
    ps.setDouble(44,Double.parseDouble(values[41]));
    ps.setDouble(45,Double.parseDouble(values[42]));
    ps.setDouble(46,Double.parseDouble(values[43]));
    
    // Placeholders 40 to 66 are all required. Those from 41 to 62, the per-tier and
    // per-content-type time sums, are doubles, while 40 and the SLA colour sums at 63 to 66 are
    // longs.
    ps.setDouble(47,Double.parseDouble(values[44]));
    ps.setDouble(48,Double.parseDouble(values[45]));
    ps.setDouble(49,Double.parseDouble(values[46]));
    ps.setDouble(50,Double.parseDouble(values[47]));
    ps.setDouble(51,Double.parseDouble(values[48]));
    ps.setDouble(52,Double.parseDouble(values[49]));
    ps.setDouble(53,Double.parseDouble(values[50]));
    ps.setDouble(54,Double.parseDouble(values[51]));
    ps.setDouble(55,Double.parseDouble(values[52]));
    ps.setDouble(56,Double.parseDouble(values[53]));
    ps.setDouble(57,Double.parseDouble(values[54]));
    ps.setDouble(58,Double.parseDouble(values[55]));
    ps.setDouble(59,Double.parseDouble(values[56]));
    ps.setDouble(60,Double.parseDouble(values[57]));
    ps.setDouble(61,Double.parseDouble(values[58]));
    ps.setDouble(62,Double.parseDouble(values[59]));
    ps.setLong(63,Long.parseLong(values[60]));
    ps.setLong(64,Long.parseLong(values[61]));
    ps.setLong(65,Long.parseLong(values[62]));
    ps.setLong(66,Long.parseLong(values[63]));
    // The group columns 67 to 73 are optional again: 67 to 70 are ints, 71 and 73 are doubles, and
    // 72, TPAT_DESTINATION_HV, is a long. values[70] is the last index read, so the array needs at
    // least 71 elements or an ArrayIndexOutOfBoundsException is thrown.
    if (values[64] != null) {
      ps.setInt(67,Integer.parseInt(values[64]));
    }
    else {
      ps.setNull(67, java.sql.Types.NUMERIC);
    }
    if (values[65] != null) {
      ps.setInt(68,Integer.parseInt(values[65]));
    }
    else {
      ps.setNull(68, java.sql.Types.NUMERIC);
    }
    if (values[66] != null) {
      ps.setInt(69,Integer.parseInt(values[66]));
    }
    else {
      ps.setNull(69, java.sql.Types.NUMERIC);
    }
    if (values[67] != null) {
      ps.setInt(70,Integer.parseInt(values[67]));
    }
    else {
      ps.setNull(70, java.sql.Types.NUMERIC);
    }
    if (values[68] != null) {
      ps.setDouble(71,Double.parseDouble(values[68]));
    }
    else {
      ps.setNull(71, java.sql.Types.DOUBLE);
    }
    if (values[69] != null) {
      ps.setLong(72,Long.parseLong(values[69]));
    }
    else {
      ps.setNull(72, java.sql.Types.NUMERIC);
    }
    if (values[70] != null) {
      ps.setDouble(73,Double.parseDouble(values[70]));
    }
    else {
      ps.setNull(73, java.sql.Types.DOUBLE);
    }
  }
}
