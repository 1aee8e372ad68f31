/*
 * Writes a plain-text dump of a fixed list of database tables to standard output or a UTF-8 file,
 * each table as a pipe-separated grid. Each table is read twice through a free query. A silent
 * first pass records the widest value per column and fixes the column order. A second pass prints
 * padded rows, ordered by the ID column when one is found. printLine, getValuePadded and
 * updateColumnSize all check m_realPrint to know which pass is running, and the width map, column
 * order and ID field are reset before each table.
 */
package com.sydalia.infra.db.manage;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

public class DbDump
{
  private static final String      SEPARATOR = "|";
  /**
   * Column named prefix plus ID, found from the first row and used to order the printing pass's
   * query; null when the table has no such column.
   */
  private                  String  m_idField;
  /**
   * Column order computed once per table from the first row and reused for the header and every
   * row in both passes.
   */
  private                  LinkedList<String> m_namesSorted;
  /**
   * Widest length seen per column, including the header name itself, filled only while m_realPrint
   * is false.
   */
  private                  HashMap<String, Integer> m_columnsSizes;
  /**
   * False during the measuring pass, when nothing is written and padding is skipped; true while
   * printing.
   */
  private                  boolean m_realPrint;
  private                  boolean m_isMain;
  private                  PrintStream m_out;
  /**
   * True only when the stream was opened here from a file, so dump closes it; standard output is
   * left open.
   */
  private                  boolean m_closeOnExit;

  public DbDump(boolean isMain)
  {
    m_out = System.out;
    m_isMain = isMain;
    m_closeOnExit = false;
  }

  public DbDump(boolean isMain, String fileName) throws PssInternalException
  {
    m_out = new EnhancedFile(fileName).getUtf8PrintStream(false);
    m_closeOnExit = true;
    m_isMain = isMain;
  }

  /**
   * Closes the file stream even when a table fails, so the output written so far is flushed and
   * the file released.
   */
  public void dump() throws PssInternalException
  {
    try
    {
      dumpWrapped();
    }
    finally
    {
      if (m_closeOnExit == true)
        m_out.close();
    }

  }


  private void dumpWrapped() throws PssInternalException
  {
    m_realPrint = true;

    printLine("===> DUMP STARTING");

    // Main mode adds extra tables before the shared list; dump(String) gives every name the MN_ or
    // PS_ prefix.
    if (m_isMain == true)
    {
      dump("INTI_TRANSLATED_ID");
      dump("INFF_INFORMER_FAILURES");
      dump("INDP_DASHBOARD_PROCESSES");
      dump("INPP_APPLICATION_TYPE");
      dump("INAA_APPLICATION_APPTIER");
      dump("INCC_APPLICATION_CONNECTION");
      dump("INCC_APPLICATION_CONNECTION");
      dump("INIR_INSTALL_RECOMMEND");
      dump("INDI_DASHBOARD_IGNORE");
      dump("INSD_SPECIFIC_DEPENDENCY");
    }

    dump("INPX_PROXY");
    dump("INSM_SERVER_MACHINE");
    dump("INCE_INSTANCE");
    dump("INLL_INSTALLATION");
    dump("INII_INSTANCE_APPTIER");
    dump("INCL_CLUSTER");
    dump("INCS_CLUSTER_SERVER");
    dump("INTE_TECHNOLOGY");
    dump("INPR_PRODUCT");
    dump("INIT_INSTALLATION_TYPE");
    dump("INPT_PRODUCT_INSTALL_TYPE");
    dump("INEN_ENVIRONMENT");
    dump("INAP_APP_TIER");
    dump("INAC_APP_TIERS_CONNECTION");
    dump("INIC_INST_CONNECTION");
    dump("INVD_SLA_AVL_DEFS");
    dump("INLS_LICENSE_INSTALLATION");
    dump("INID_INSTANCE_DEPENDENCY");
    dump("INLV_LIMIT_VIOLATION");
    dump("INLC_LICENSE");
    dump("INIS_I3_SYSTEM");
    dump("INPE_PERMISSIONS");
    dump("INOP_OPERATIONS");
    dump("INRO_ROLES");
    dump("INRP_ROLES_PERMISSIONS");
    dump("INUS_USERS");
    dump("INUR_USERS_ROLES");
    dump("INAI_ACTION_ITEM");
    dump("INSQ_SEQUENCE");
    dump("INLD_LOCATION_DEFS");
    dump("INLR_LOCATION_RULES");
    dump("INAD_SLA_DEFS");
    dump("INAR_SLA_RULES");
    dump("INGD_GROUPS_DEFS");
    dump("INGR_GROUPS_RULES");
    dump("INVP_INSTALL_VERIFICATION");
    dump("INDR_DOWNTIME_RULES");
    dump("INDC_DOWNTIME_CALENDAR");
    dump("INUI_UPDATE");
    dump("INRU_REQUIRED_UPDATE");
    dump("INUT_UPDATE_ITEM");
    dump("INSY_SYNC_MANAGER");

    m_realPrint = true;

    printLine("===> DUMP COMPLETE");

  }

  /**
   * Example: with m_isMain false, INPX_PROXY is queried as PS_INPX_PROXY.
   */
  private void dump(String s) throws PssInternalException
  {
    String prefix;
    if (m_isMain == true)
      prefix = "MN";
    else
      prefix = "PS";

    s = prefix + "_" + s;

    dumpFullName(s);
  }

  private void dumpFullName(String table) throws PssInternalException
  {
    // first pass only measures column widths, second pass prints
    m_realPrint = false;

    // Reset per table so the widths, column order and ID ordering of one table never leak into the
    // next.
    m_columnsSizes = new HashMap<String, Integer>();
    m_namesSorted = null;
    m_idField = null;

    boolean rows = dumpOrCalculate(table);
    // An empty table returns here after the silent pass, so it produces no output at all, not even
    // its banner.
    if (rows == false)
      return;

    m_realPrint = true;
    dumpOrCalculate(table);
  }

  private boolean dumpOrCalculate(String table) throws PssInternalException
  {
    // During the measuring pass this banner is suppressed by printLine.
    printLine("\n\n\n===> " +  table + "\n");

    boolean first = true;

    String sql = "select * from " + table;
    // Set only once the first pass has seen the columns, so only the printing pass is sorted by
    // ID.
    if (m_idField != null)
      sql = sql + " order by " + m_idField;

    I3DbFreeQuery query = new I3DbFreeQuery(sql);

    boolean printed = false;

    try
    {
      for (;;)
      {
        Parameters param = query.getNextRow();
        if (param == null)
          break;

        if (first == true)
        {
          first = false;
          printHeader(param);
        }

        printRow(param);
        printed = true;
      }

    }
    finally
    {
      // Frees the query even if reading or printing a row throws.
      query.free();
    }

    return printed;
  }


  private void printLine(String line) throws PssInternalException
  {
    if (m_realPrint == false)
      return;

    m_out.print(line + "\n");
  }

  private void printRow(Parameters param) throws PssInternalException
  {
    StringBuilder line = new StringBuilder();

    for (String name: getSortedNames(param))
    {
      String value = param.getParameterValue(name, true);
      // Carriage returns, newlines and tabs become ~ so each record stays on one output line and
      // its measured width matches what is printed.
      value = new EnhancedString(value).replaceAll("\r", "~");
      value = new EnhancedString(value).replaceAll("\n", "~");
      value = new EnhancedString(value).replaceAll("\t", "~");

      line.append(SEPARATOR + getValuePadded(name, value, true));
      // Measures the cleaned value, the same text that is padded in the printing pass.
      updateColumnSize(name, value);
    }

    line.append(SEPARATOR);

    printLine(line.toString());
  }

  /**
   * Pads a cell to its column's measured width: values pass true and are right-aligned, header
   * names pass false and are left-aligned. Example: width 6 and value 42 gives format %6s, four
   * spaces then 42; header ID gives %-6s, ID then four spaces. A name missing from the width map
   * was never seen in the measuring pass.
   */
  private String getValuePadded(String name, String value, boolean number) throws InfraException
  {
    if (m_realPrint == false)
      return "";

    Integer requiredLength = m_columnsSizes.get(name);
    if (requiredLength == null)
      throw new InfraException(null, "column "  +  name  +  " not found");

    if (value.length() == requiredLength)
      return value;

    String format = "%";
    if (number == false)
      format += "-";

    format += requiredLength + "s";
    String result = String.format(format, value);

    return result;
  }

  private void updateColumnSize(String name, String value) throws PssInternalException
  {
    if (m_realPrint == true)
      return;

    Integer size = m_columnsSizes.get(name);
    // Keeps the larger width; equal lengths just store the same value again.
    if ((size != null) && (size > value.length()))
      return;

    size = value.length();
    m_columnsSizes.put(name, size);
  }

  private void printHeader(Parameters param) throws PssInternalException
  {
    StringBuilder line = new StringBuilder();

    for (String name: getSortedNames(param))
    {
      line.append(SEPARATOR + getValuePadded(name, name, false));
      updateColumnSize(name, name);
    }

    line.append(SEPARATOR);

    printLine(line.toString());
  }

  private LinkedList<String> getSortedNames(Parameters param) throws PssInternalException
  {
    if (m_namesSorted != null)
      return m_namesSorted;

    m_namesSorted = new LinkedList<String>();
    m_namesSorted.addAll(param.getParameters().keySet());

    Collections.sort(m_namesSorted);

    // The first five characters of the alphabetically first column are taken as the table's column
    // prefix; for example INCE_ makes the ID field INCE_ID.
    String prefix = m_namesSorted.getFirst().substring(0, 5);

    String idField = prefix + "ID";
    // When the ID column exists it is put first and remembered for ordering; the create time,
    // update time and deleted columns then go last, in that order.
    if (m_namesSorted.remove(idField) == true)
    {
      m_namesSorted.addFirst(idField);
      m_idField = idField;
    }

    moveToEnd(m_namesSorted, prefix, "CREATE_TIME");
    moveToEnd(m_namesSorted, prefix, "UPDATE_TIME");
    moveToEnd(m_namesSorted, prefix, "DELETED");

    return m_namesSorted;
  }

  /**
   * Moves prefix plus s to the end if present; a missing column leaves the list unchanged.
   */
  private void moveToEnd(LinkedList<String> names, String prefix, String s)
  {
    String field = prefix + s;
    if (names.remove(field) == true)
      names.addLast(field);
  }

}
