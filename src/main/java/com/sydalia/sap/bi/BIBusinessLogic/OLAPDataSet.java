/*
 * Runs an MDX query file against the SAP BI backend through the BAPI_MDDATASET function sequence
 * and lays the result out as rows of strings. getRecordSet and execute each connect, build the
 * query from the file with parameter substitution, create and select a data set, read the axis
 * dimension counts, the axis 0 and axis 1 members and the cell values, then delete the data set
 * and release the client. The fetched arrays and counts stay in fields, so iterator() only has
 * data after one of those two calls. Each output row holds axis 1 members, then axis 1 optional
 * properties, then cell values.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.rfc.BIConnection;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class OLAPDataSet implements Iterable<String[]>{

   /**
    * Relative path, so it resolves against the JVM's working directory.
    */
   private final static String REQUESTS_FOLDER = "products/sap/focalpoint/bi/mdx/";

   private int m_nr_ax1_props;
   private int m_nr_ax0_dims, m_nr_ax1_dims;
   /**
    * m_optionalPropertys is rewritten by every getAxisData call and ends up holding axis 1 values
    * because axis 1 is read last.
    */
   private String m_axis1[], m_flatData[], m_optionalPropertys[];
   private BIConnection m_connection;
   private JCO.Client m_client;
   private IRepository m_repository;
   private String mQueryFile;
   private Parameters mParams;
   private int mRows;
   private int mColumns;
   /**
    * Number of cell values per row, that is, the number of axis 0 tuples.
    */
   private int m_measersColumn;

   public OLAPDataSet(String queryFile, Parameters params) {
      mQueryFile = queryFile;
      mParams = params;
   }

   public RecordSet getRecordSet() throws SapBiException {
      connect(mParams);
      File input = new File(REQUESTS_FOLDER + mQueryFile);
      String axis0[];
      try {
         // DATASETID returned by the backend; every later call identifies the data set by it.
         Integer dataSetId = createObject(input, mParams);
         selectData(dataSetId);
         getAxisInfo(dataSetId);
         axis0 = getAxisData(dataSetId, 0);
         // Must come after the axis 0 call so that m_optionalPropertys is left holding axis 1
         // properties.
         m_axis1 = getAxisData(dataSetId, 1);
         m_flatData = getFlatData(dataSetId, 0, 0);
         // Skipped when an earlier step throws, but the finally block still releases the client.
         deleteObject(dataSetId);
      } finally {
         m_connection.releaseClient(m_client);
      }
      // Axis 1 holds one entry per dimension per tuple, e.g. 6 entries over 2 dimensions give 3
      // rows.
      mRows = m_axis1.length / m_nr_ax1_dims;
      if ( mRows == 0 ) {
         // Callers must handle null, and the column count fields are left as they were.
         return null;
      }
      // E.g. 4 axis 0 entries over 2 dimensions give 2 value columns.
      m_measersColumn = axis0.length / m_nr_ax0_dims;
      // Properties are split evenly over rows, e.g. 6 values over 3 rows give 2 per row.
      m_nr_ax1_props = m_optionalPropertys.length / mRows;
      mColumns = m_measersColumn + m_nr_ax1_dims + m_nr_ax1_props;
      RecordSet rs = new RecordSet(mRows,mColumns);
      int axis1Enum = 0;
      int dataEnum = 0;
      int colEnum = 0;
      int axis1PropEnum = 0;
      // Three cursors walk their arrays in order, so cell values are taken m_measersColumn at a
      // time for each row in sequence.
      for ( int i = 0; i < mRows; i++ ) {
         for ( int j = 0; j < m_nr_ax1_dims; j++, colEnum++ ) {
            rs.setObject(i, colEnum, m_axis1[axis1Enum++]);
         }
         for ( int j = 0; j < m_nr_ax1_props; j++,colEnum++ ) {
            rs.setObject(i, colEnum, m_optionalPropertys[axis1PropEnum++]);
         }
         for ( int j = 0; j < m_measersColumn; j++, colEnum++ ) {
            rs.setObject(i, colEnum, m_flatData[dataEnum++]);
         }
         colEnum = 0;
      }
      return rs;
   }

   /**
    * Does the same fetch as getRecordSet but only fills the fields used by iterator() and the
    * count getters.
    */
   public void execute() throws SapBiException {
      connect(mParams);
      File input = new File(REQUESTS_FOLDER + mQueryFile);
      String axis0[];
      try {
         Integer dataSetId = createObject(input, mParams);
         selectData(dataSetId);
         getAxisInfo(dataSetId);
         axis0 = getAxisData(dataSetId, 0);
         m_axis1 = getAxisData(dataSetId, 1);
         m_flatData = getFlatData(dataSetId, 0, 0);
         deleteObject(dataSetId);
      } finally {
         m_connection.releaseClient(m_client);
      }
      mRows = m_axis1.length / m_nr_ax1_dims;
      if ( mRows == 0 ) {
         return;
      }
      m_measersColumn = axis0.length / m_nr_ax0_dims;
      m_nr_ax1_props = m_optionalPropertys.length / mRows;
      mColumns = m_measersColumn + m_nr_ax1_dims
            + m_nr_ax1_props;
   }

   /**
    * @return the rowsCount
    */
   public int getRowsCount() {
      return mRows;
   }

   /**
    * @return the columnsCount
    */
   public int getColumnsCount() {
      return mColumns;
   }

   @Override
   public Iterator<String[]> iterator() {
      // Each iterator gets fresh cursors over the shared arrays, so several can run independently.
      return new Iterator<String[]>() {

         int axis1Enum = 0;
         int dataEnum = 0;
         int axis1PropEnum = 0;

         @Override
         public boolean hasNext() {
            // Finishes once every axis 1 entry is used, one tuple of m_nr_ax1_dims entries per
            // next().
            return axis1Enum < m_axis1.length ;
         }

         @Override
         public String[] next() {
            String [] ret =  new String[mColumns];
            int colEnum = 0;
            for ( int j = 0; j < m_nr_ax1_dims; j++ ) {
               ret [colEnum++] = m_axis1[axis1Enum++];
            }
            for ( int j = 0; j < m_nr_ax1_props; j++ ) {
               ret [colEnum++] = m_optionalPropertys[axis1PropEnum++];
            }
            for ( int j = 0; j < m_measersColumn; j++ ) {
               ret [colEnum++] = m_flatData[dataEnum++];
            }
            return ret;
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException();
         }
      };
   }

   /**
    * Open a connection.
    *
    * @throws SapBiException
    */
   private void connect(Parameters params) throws SapBiException {
      ConnectionParameters connectionParams = params.getConnectionParams();
      m_connection = BIConnection.getInstance(connectionParams);
      m_client = m_connection.getClient(connectionParams);
      m_repository = m_connection.getRepository(connectionParams);
   }
   /***************************************************************************
    * implementing the Layer 2 steps: <br>
    * - create data set <br>
    * - select axes <br>
    * - get axes info <br>
    * - get axes data <br>
    * - get flat data <br>
    * - delete data set
    **************************************************************************/

   /**
    * Get the JCO function for this name.
    */
   private JCO.Function getFunction(String name) throws OLAPException {
      // Looks the name up in the repository; a null template becomes an OLAPException.
      IFunctionTemplate ftemplate = m_repository.getFunctionTemplate(name);
      if (ftemplate == null)
         throw new OLAPException("Function " + name
               + " not found in backend system.");
      return ftemplate.getFunction();
   }

   /**
    * Create the data set.
    */
   private Integer createObject(File inputFile, Parameters params)
         throws SapBiException {
      JCO.Function function = getFunction("BAPI_MDDATASET_CREATE_OBJECT");
      // COMMAND_TEXT receives the query text, one table row per added line.
      JCOTableWrapper table = new JCOTableWrapper(function.getTableParameterList().getTable(
         "COMMAND_TEXT"));
      try {
         BufferedReader input = new BufferedReader(new FileReader(inputFile));
         StringBuilder mdx = new StringBuilder();
         try {
            // Every substituted line is added as a row, including the empty string replaceLine
            // returns for @search.
            for (String line; (line = input.readLine()) != null;) {
               line = replaceLine(params, table, line);
               // Collected only for the log line; lines are joined without separators.
               mdx.append(line);
               table.add(line);
            }
         } finally {
            input.close();
         }
         SapBiUtil.logger.fine("MDX query sent to BI: " + mdx);
      } catch (FileNotFoundException e) {
         // The message id and file name are logged, and the error is rethrown as a SapBiException.
         SapBiUtil.logger.severe("2330000", null, new Object[] { inputFile.getName(), e.getMessage() }, e);
         throw new SapBiException("File " + inputFile.getName() + " not found. Please check the log for more details.");
      } catch (IOException e) {
         SapBiUtil.logger.severe("2330000", null, new Object[] { inputFile.getName(), e.getMessage() }, e);
         throw new SapBiException("Couldn't read file " + inputFile.getName() + ".");
      }
      // Throws if the RETURN structure reports an error, before DATASETID is read.
      executeFunction(function);
      return function.getExportParameterList().getInt("DATASETID");
   }

   private String replaceLine(Parameters params, JCOTableWrapper table,
         String line) throws SapBiException {
      // Else-if chain: only the first matching placeholder is handled per line, e.g. a line with
      // both @startDate and @endDate keeps @endDate; all occurrences of that one placeholder are
      // replaced.
      if (line.contains("@startDate")) {
         Date d = params.getStartTimeFrameAsDate();
         line = line.replace("@startDate", formatDateForMDX(d));
      } else if (line.contains("@endDate")) {
         Date d = params.getEndTimeFrameAsDate();
         line = line.replace("@endDate", formatDateForMDX(d));
      } else if (line.contains("@startTime")) {
         Date d = params.getStartTimeFrameAsDate();
         line = line.replace("@startTime", formatTimeForMDX(d));
      } else if (line.contains("@endTime")) {
         Date d = params.getEndTimeFrameAsDate();
         line = line.replace("@endTime", formatTimeForMDX(d));
      } else if (line.contains("@on_rows")) {
         line = line.replace("@on_rows", params.getMdxRows());
      } else if (line.contains("@slicer")) {
         line = line.replace("@slicer", params.getMdxSlicer());
      } else if (line.contains("{@recentness}")) {
         line = line.replace("{@recentness}", params.getRecentness());
      } else if (line.contains("@topN")) {
         line = line.replace("@topN", String.valueOf(params.getTopN()));
      } else if (line.contains("@sortColumn")) {
         line = line.replace("@sortColumn", params.getSortColumn());
      } else if (line.contains("@sortFunction")) {
         line = line.replace("@sortFunction", params.getSortFunction());
      } else if (line.contains("@search")) {

         // Text before the placeholder, the search predicates and text after it become separate
         // rows, and the line itself becomes empty.
         int i = line.indexOf("@search");
         String before = line.substring(0, i);
         table.add(before);

         addSearchArray(table, params.getSearchMDX());

         String after = line.substring(i + "@search".length());
         table.add(after);
         line = "";
      }
      return line;
   }

   /**
    * Apply the MDX transformation for date
    */
   private String formatDateForMDX(Date d) {
      // Eight digits, year, month and day, computed in GMT so the local zone can't shift the day.
      SimpleDateFormat dfm = new SimpleDateFormat("yyyyMMdd");
      //force GMT
      dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
      return dfm.format(d);
   }

   /**
    * Apply the MDX transformation for time
    */
   private String formatTimeForMDX(Date d) {
      // Six digits, hours, minutes and seconds, in GMT.
      SimpleDateFormat dfm = new SimpleDateFormat("HHmmss");
      //force GMT
      dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
      return dfm.format(d);
   }

   /**
    * Apply the MDX transformation for search, expressed as a list of MDX
    * predicates(passed as a List)
    */
   private void addSearchArray(JCOTableWrapper table, List<String> searchMDX) {

      if (searchMDX == null)// null is ignored
         return;
      // Each token is its own row, e.g. predicates A and B give rows "* {", "A", ",", "B", "}"; an
      // empty list gives just "* {" and "}".
      table.add("* {");

      boolean first = true;
      for (String p : searchMDX) {
         if (first)
            first = false;
         else
            table.add(",");
         table.add(p);
      }

      table.add("}");
   }

   /**
    * Selects the data for the induced data set ID in order to access axis info.
    */
   private void selectData(Integer dataSetID) throws OLAPException {
      JCO.Function function = getFunction("BAPI_MDDATASET_SELECT_DATA");
      JCO.ParameterList input = function.getImportParameterList();
      // Required before the axis and cell BAPIs can read the data set.
      input.setValue(dataSetID, "DATASETID");
      executeFunction(function);
   }

   /**
    * Returns info on the selected axes (which are always 0 and 1), and stores
    * the number of dimensions of the axes (this is used all the time).
    */
   private void getAxisInfo(Integer dataSetID) throws OLAPException {
      JCO.Function function = getFunction("BAPI_MDDATASET_GET_AXIS_INFO");
      JCO.ParameterList input = function.getImportParameterList();
      input.setValue(dataSetID, "DATASETID");
      executeFunction(function);
      JCO.Table axisInfo = function.getTableParameterList().getTable(
         "AXIS_INFO");
      // Row 0 describes axis 0 and row 1 axis 1; DIMS is the dimension count used to divide the
      // member lists.
      axisInfo.setRow(0);
      m_nr_ax0_dims = axisInfo.getInt("DIMS");
      axisInfo.setRow(1);
      m_nr_ax1_dims = axisInfo.getInt("DIMS");
   }

   /**
    * Returns the content of an axis in a table, and stores optional properties
    * of axis 1.
    */
   private String[] getAxisData(Integer dataSetID, int axis)
         throws OLAPException {
      JCO.Function function = getFunction("BAPI_MDDATASET_GET_AXIS_DATA");
      JCO.ParameterList input = function.getImportParameterList();
      input.setValue(dataSetID, "DATASETID");
      input.setValue(axis, "AXIS");
      executeFunction(function);
      // One row per member per tuple; column index 3 is taken as the member value.
      JCO.Table table = function.getTableParameterList().getTable(
         "MNDTRY_PRPTYS");
      int count = table.getNumRows();
      String ret[] = new String[count];
      for (int i = 0; i < count; i++) {
         table.setRow(i);
         ret[i] = table.getString(3);
      }
      table = function.getTableParameterList().getTable("OPTION_PRPTYS_VALS");
      count = table.getNumRows();
      // Replaced on every call, so only the last axis read keeps its properties.
      m_optionalPropertys = new String[count];
      for (int i = 0; i < count; i++) {
         table.setRow(i);
         // Column index 2 holds the property value.
         m_optionalPropertys[i] = table.getString(2);
      }
      return ret;
   }

   /**
    * Returns the rows of the data packet.
    */
   private String[] getFlatData(Integer dataSetID, int start, int end)
         throws OLAPException {
      JCO.Function function = getFunction("BAPI_MDDATASET_GET_CELL_DATA");
      JCO.ParameterList input = function.getImportParameterList();
      input.setValue(dataSetID, "DATASETID");
      // Passed as given; getRecordSet and execute both pass 0 and 0.
      input.setValue(start, "START_CELL");
      input.setValue(end, "END_CELL");
      executeFunction(function);
      JCO.Table table = function.getTableParameterList().getTable("CELL_DATA");
      int count = table.getNumRows();
      String ret[] = new String[count];
      for (int i = 0; i < count; i++) {
         table.setRow(i);
         // Column index 1 is taken as the cell value.
         ret[i] = table.getString(1);
      }
      return ret;
   }

   /**
    * Delete the data set with the induced ID.
    */
   private void deleteObject(Integer dataSetID) throws OLAPException {
      JCO.Function function = getFunction("BAPI_MDDATASET_DELETE_OBJECT");
      JCO.ParameterList input = function.getImportParameterList();
      input.setValue(dataSetID, "DATASETID");
      executeFunction(function);
   }

   /**
    * Executes the input function. Reads the JCO error messages and
    * throws an exception if any error was found.
    */
   private void executeFunction(JCO.Function function) throws OLAPException {
      // Success is an empty RETURN TYPE; any non-empty type throws with the backend MESSAGE.
      m_client.execute(function);
      JCO.Structure ret = function.getExportParameterList().getStructure(
         "RETURN");
      String type = ret.getString("TYPE");
      if (type.length() == 0)
         return;
      throw new OLAPException("Error in " + function.getName() + ": "
            + ret.getString("MESSAGE"));
   }

   /**
    * Wraps a JCO.Table. Helps in appending rows.
    *
    */
   private static class JCOTableWrapper {
      private JCO.Table m_table;

      public JCOTableWrapper(JCO.Table table) {
         m_table = table;
      }

      /**
       * Appends a new row and sets its LINE field, so rows keep the order of the calls.
       */
      public void add(String txt) {
         m_table.appendRow();
         m_table.setValue(txt, "LINE");
      }
   }
}
