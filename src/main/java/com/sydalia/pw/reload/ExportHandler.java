/*
 * Exports the tables of the pw user into .dat files and records each table's export status in the
 * reload control XML file. main checks the arguments and starts this object on a new thread in a
 * log thread group. run loads the logger, which every other method needs, then calls
 * runExportHandler. runExportHandler picks the tables either from a table list file or from the
 * whole data model and hands each name to export. export builds a predefined query request, runs
 * it through a QueriesHandler into a pipe, and checkExportStatus parses the reply, which sets the
 * shared affectedRows field that callers read right after each export.
 */
package com.sydalia.pw.reload;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.unloader.BindVariable;
import com.sydalia.shared.unloader.MetaDataBuilder;
import com.sydalia.shared.unloader.QueriesBuilder;
import com.sydalia.shared.unloader.QueriesHandler;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 *  Exports the tables of the pw user to files and keeps the export status
 *  of every table in the reload control XML file.<br>
 */
public class ExportHandler
    extends Thread {

  public static final String VALUE = "value";
  public static final String EXPSTATUS = "export-status";
  public static final String FAILED = "export failed";
  public static final String OK = "export ok";
  public static final String LOADED = "LOADED";
  public static final String IMPFILE = "file";
  public static final String TABLE = "table";
  public static final String TIME_COLUMN = "time_column";
  public static final String STATISTICS_TABLE = "statistics-table";
  public static final String TABLES = "tables";
  public static final String NAME = "name";
  public static final String PW = "PW";
  public static final String PATH = "PATH";
  /**
   * Row count from the last successful reply parsed by checkExportStatus; callers read it right
   * after export to decide whether to record a table, and it keeps its old value when a reply
   * reports an error.
   */
  int affectedRows = 0;
  private Logger logger = null;
  Connection con = null;
  ConnectionManager cm = null;
  /**
   * These paths are relative to the process working directory; the control file keeps one table
   * element per exported table along with its status.
   */
  private static final String FILE = "products//pw//etc//reload_control.xml";
  private static final String FILE_TABLES = "products//pw//etc//unload_tables.xml";
  private static final String FILE_PATH = "products//pw//etc//";
  File m_file = null;
  File fileTables = null;
  int tableSumCount = 0;
  int tableSumCoun = 0;
  private String m_outPutFilePath = null;
  private String m_fileExportName = null;
  /**
   * Both dates are used only to bind the time range for the summary tables of statistics tables.
   */
  private Timestamp m_fromDate = null;
  private Timestamp m_toDate = null;

  public ExportHandler(Timestamp fromDate, Timestamp toDate, String outPath,
      String fileExportName) {
    this.m_toDate = toDate;
    this.m_fromDate = fromDate;
    this.m_outPutFilePath = outPath;
    this.m_fileExportName = fileExportName;
  }

  /**
   * Main function that start the export process.
   * 
   * @param args array of Strings: [0] - outputfilePath, [1] - XML name with list of the exported tables
   */
  public static void main(String[] args) {
    try {
      // Accepts 1, 2 or 4 arguments, so giving only a from date without a to date prints the usage
      // and exits with -1.
      if (args.length != 1 && args.length != 2 && args.length != 4) {
        System.out
            .println("Usage is : <PATH - output exported files path>, <XML name with list of tables that should be exported or ALL/all to export all the tables in the pw user> [from date] [to date]");
        System.exit( -1);
      }
      Timestamp fromDate = null;
      Timestamp toDate = null;
      if (args.length >= 2 && args.length == 4) {
        try {
          // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fffffffff] form; with 1 or 2
          // arguments both dates stay null.
          fromDate = Timestamp.valueOf(args[2]);
          toDate = Timestamp.valueOf(args[3]);
        }
        catch (IllegalArgumentException e) {
          System.err.println("Error the dates should have the format yyyy-mm-dd hh:mm:ss");
          System.exit( -1);
        }
      }
      // With a single argument the list file name is null, and runExportHandler then falls back to
      // unload_tables.xml.
      ExportHandler exp = new ExportHandler(fromDate, toDate, args[0], args.length > 1 ? args[1] : null);
      String productLogFile = "pw.reload";
      ThreadGroup pssThreadGroup = new LogThreadGroupExtension(
          productLogFile, PW, "FP", null, null);

      /*run the exportHandler*/
      new Thread(pssThreadGroup, exp).start();
    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit( -1);
    }
  }

  /**
   * function that start the export process.
   * 
   * @throws Exception
   */
  public synchronized void runExportHandler() throws Exception {
    Element eLoad = null;
    String expTableNameFromXml = null;
    boolean firstTime = false;
    boolean unloadExist = false;
    Document outputDoc = null;
    Document unLoadDoc = null;
    String fileName = null;
    boolean exportAll = false;
    try {
      cm = ConnectionManager.getInstance();
      con = cm.getConnection("pw");
      // Auto-commit is switched off before any export uses this connection.
      con.setAutoCommit(false);
      logger.info("2000044", null, null);

      //Load the XML file
      m_file = new File(FILE);

      // An existing control file holds the statuses from earlier runs. A new file gets only the
      // PATH element, and firstTime makes the later steps export every table without looking up a
      // status.
      if (m_file.exists()) {
        outputDoc = loadDocument(m_file);
      }
      else {
        outputDoc = createDocument(m_outPutFilePath);
        save(m_file, outputDoc);
        firstTime = true;
      }
      
      // Picks the list file. "ALL" in any case sets exportAll, which forces the whole data model
      // even if unload_tables.xml exists; null also selects unload_tables.xml but leaves exportAll
      // false, so that file is used as a list when it exists; any other name is looked up under
      // products/pw/etc.
      if(m_fileExportName !=null)  {
    	  if(m_fileExportName.equalsIgnoreCase("ALL")){
    	  fileName = FILE_TABLES;
          exportAll = true;
    	  }
    	  else if(m_fileExportName != null) {  
    		  fileName = FILE_PATH + m_fileExportName ;
    	  }
      }
      else {
    	  fileName = FILE_TABLES;
      }
      //Load the table list XML file  
      fileTables = new File(fileName);
      // In list mode, each statistics-table element selects one DDML table together with its
      // baseline and summary tables, and the plain table elements are handled afterwards by
      // expNotStatisticsTable.
      if ((fileTables.exists()) && (!exportAll)) {
        unLoadDoc = loadDocument(fileTables);
        unloadExist = true;
        Element root = unLoadDoc.getRootElement();
        List<Element> unLoadTablesList = XmlUtility.getChildren(root, STATISTICS_TABLE);
        for (int counterLoad = 0; counterLoad < unLoadTablesList. size(); counterLoad++) {
          eLoad = unLoadTablesList. get(counterLoad);
          expTableNameFromXml = eLoad. getAttribute(NAME). getValue();
          expTables(outputDoc, firstTime, unloadExist, expTableNameFromXml);
        }
        //funtion that gets the non statistics tables to export
        expNotStatisticsTable(outputDoc, root, firstTime);
      }
      else {

        /*funtion that export all the tables in the data model*/
        expTables(outputDoc, firstTime, unloadExist, null);

      }

      /*free the connection*/
      cm.freeConnection("pw", con);
      logger.info("2000045", null, null);
    }
    catch (Exception ex) {
      // The connection is released on failure too, and the exception is rethrown so that run exits
      // with -1.
      cm.freeConnection("pw", con);
      logger.log(Level.SEVERE, "2000046", null, null, ex);
      throw ex;
    }
  }

  /**
   * funtion that exports the tables of the data model, or only the given
   * table when a table list file is used.
   * 
   * @param outputDoc
   * @param firstTime
   * @param unloadExist
   * @param expTableNameFromXml
   * @throws Exception
   * 
   * @return the export status.
   */
  public String expTables(Document outputDoc, boolean firstTime,
      boolean unloadExist, String expTableNameFromXml) throws Exception {
    Element e = null;
    String expStatus = null;
    String expTableName = null;
    boolean doneExp = false;
    boolean tableExist = false;
    String[] sumTableList;

    try {
      // Walks every DDML table of pw, expands it through buildTableList, and exports each
      // resulting name unless the control file shows it already done.
      Tables tables = DdmlFilesReader. getInstance("pw"). getTables();
      List<Element> expTablesList = XmlUtility.getChildren(outputDoc. getRootElement(), ExportHandler . TABLE);

      /*get all the tables*/
      for (int counter = 0; counter < tables. getTablesNumber(); counter++) {
        Table table = tables. getTable(counter);
        /*skip the tables of the IN and FS products and the general information table*/
        if (table. getProduct(). equalsIgnoreCase("IN") ||
            table. getName(). startsWith("PS_FS") ||
            table. getName(). startsWith("PW_FS") ||
            table. getProduct(). equalsIgnoreCase("FS") ||
            table. getProduct(). equalsIgnoreCase("PW_PWGI_GENERAL_INFORMATION"))  {
          continue;
        }

        // For example, a statistics table with baseline B and summaries S1 and S2 gives [B, S1,
        // S2, null, null, null], so the loop below runs three times.
        sumTableList = buildTableList(table);
        doneExp = false;
        tableExist = false;

        /*export the tables*/
        for (int count = 0; count < sumTableList. length && sumTableList [count] != null; count++) {
          // The filter compares the DDML table's own name, not the expanded names, so listing a
          // statistics table also exports its baseline and summary tables.
          if (tables. getTable(counter). getName(). equals(expTableNameFromXml) || !unloadExist) {

            // On a later run an existing entry is exported again only when its status is "export
            // failed"; an entry with any other status is skipped. Continuing the example, a failed
            // S1 is exported again and updated, an ok B is skipped, and an S2 with no entry is
            // exported and added.
            if (!firstTime) {
              for (int counter1 = 0; counter1 < expTablesList. size(); counter1++) {
                e = expTablesList. get(counter1);
                expTableName = e. getAttribute(NAME). getValue();
                if (sumTableList [count] != null &&
                    sumTableList [count]. equals(expTableName)) {
                  if (e. getChild(EXPSTATUS). getAttribute(VALUE). getValue(). equals(FAILED) ) {
                    expStatus = export(expTableName, m_outPutFilePath, outputDoc, tables. getTable(counter));
                    updateStatusTable(e, expStatus);
                    save(m_file, outputDoc);
                    doneExp = true;
                  }
                  tableExist = true;
                  break;
                }
                else {
                  continue;
                }
              }

              // A table with no entry is exported, but an entry is added only when the reply
              // reported rows; the control file is saved after each change so that progress
              // survives a later failure.
              if (!doneExp && !tableExist) {
                expStatus = export(sumTableList [count], m_outPutFilePath, outputDoc, tables. getTable(counter));
                if (affectedRows > 0)  {
                  addTable(sumTableList [count], expStatus, outputDoc);
                  save(m_file, outputDoc);
                }
              }
            }
            else {
              if (sumTableList [count] != null) {
                expStatus = export(sumTableList [count], m_outPutFilePath, outputDoc, tables. getTable(counter));
                if (affectedRows > 0) {
                  addTable(sumTableList [count], expStatus, outputDoc);
                  save(m_file, outputDoc);
                }
              }
            }
          }
        }
      }
      // OK is returned once the loop ends; a failure reaches the caller only as an exception.
      return OK;
    }
    catch (Exception ex) {
      logger.log(Level.SEVERE, "2000047", null, new Object[] {expTableNameFromXml}, ex);
      throw ex;
    }
  }

  /**
   * funtion that gets the non statistics tables to export.
   * 
   * @param outputDoc
   * @param root
   * @param firstTime
   * @throws Exception
   */
  public void expNotStatisticsTable(Document outputDoc, Element root, boolean firstTime) throws Exception {
    String expStatus = null;
    String expTableNameFromXml = null;
    Element e = null;
    Element eLoad = null;
    boolean doneExp = false;
    boolean tableExist = false;
    String expTableName = null;
    try {
      // Same status rules as expTables, applied to the plain table elements of the list file; a
      // null DDML table always leads to the full-records query.
      List<Element> expTablesList = XmlUtility.getChildren(outputDoc. getRootElement(), ExportHandler . TABLE);
      List<Element> unLoadTablesList = XmlUtility.getChildren(root, ExportHandler . TABLE);

      /*export all the tables in the xml file*/
      for (int counterLoad = 0; counterLoad < unLoadTablesList. size(); counterLoad++) {
        eLoad = unLoadTablesList. get(counterLoad);
        expTableNameFromXml = eLoad. getAttribute(NAME). getValue();
        doneExp = false;
        tableExist = false;

        if (!firstTime) {
          for (int counter1 = 0; counter1 < expTablesList. size(); counter1++) {
            e = expTablesList. get(counter1);
            expTableName = e. getAttribute(NAME). getValue();
            if (expTableNameFromXml. equals(expTableName)) {

              if (e. getChild(EXPSTATUS). getAttribute(VALUE). getValue(). equals(FAILED)) {
                expStatus = export(expTableName, m_outPutFilePath, outputDoc, null);
                // A failed table that is exported again keeps its failed status unless the new
                // reply reports rows.
                if (affectedRows > 0) {
                  updateStatusTable(e, expStatus);
                  save(m_file, outputDoc);
                }
                doneExp = true;
              }
              tableExist = true;
              break;
            }
            else {
              continue;
            }
          }

          if (!doneExp && !tableExist) {
            expStatus = export(expTableNameFromXml, m_outPutFilePath, outputDoc, null);
            if (affectedRows > 0)  {
              addTable(expTableNameFromXml, expStatus, outputDoc);
              save(m_file, outputDoc);
            }
          }
        }
        else {
          expStatus = export(expTableNameFromXml, m_outPutFilePath, outputDoc, null);
          if (affectedRows > 0 ) {
            addTable(expTableNameFromXml, expStatus, outputDoc);
            save(m_file, outputDoc);
          }
        }
      }
      return;
    }
    catch (Exception ex) {
      logger.log(Level.SEVERE, "2000048", null, new Object[] {expTableNameFromXml}, ex);
      throw ex;
    }
  }

  /**
   * function that export all the records from the table.
   * 
   * @param tableNameSum
   * @param outPutFilePath
   * @param doc
   * @param ddmlTable
   * 
   * @return the export status.
   */
  public String export(String tableNameSum, String outPutFilePath, Document doc, Table ddmlTable) {
    String tabStatus = OK;

    //Queries
    try {
      /*Check if the table is not null*/
      if (tableNameSum != null) {
        String queryName = "get_all_table_records";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TABLE, tableNameSum);
        ArrayList<BindVariable> bindVars = new ArrayList<BindVariable>();

        /*check if the table is statistics table*/
        if (ddmlTable != null && 
            ddmlTable instanceof StatisticsTable &&
            ((StatisticsTable)ddmlTable).getBaselineTable() != null &&
            !((StatisticsTable)ddmlTable).getBaselineTable().getName().equals(tableNameSum)){
          // Both dates must be set here; if they were not given, the null toString throws, and the
          // catch below turns that into FAILED.
          bindVars.add(new BindVariable(1, m_fromDate.toString(), "timestamp"));
          bindVars.add(new BindVariable(2, m_toDate.toString(), "timestamp"));
          queryName = "get_time_range_table_records";

          params.put(TIME_COLUMN, ddmlTable.getShortcut() + "_TIMESTAMP");
        }
        QueriesBuilder qb = new QueriesBuilder("pw");

        /*switch case to write the export objects in the same structre*/
        if (!tableNameSum.equalsIgnoreCase("PW_ORST_STATEMENTS") &&
            !tableNameSum.equalsIgnoreCase("PS_ORPE_PRECISE_EXPANDED") &&
            !tableNameSum.equalsIgnoreCase("PS_PWTR_TABLE_RANGE")) {
          qb. addPreDefinedRequest(tableNameSum, queryName, "ps_pw_export.xml",
              new MetaDataBuilder(-1, 0, 10000, outPutFilePath, 10000, true, true, ".dat", false, false),
              params, bindVars);
        }
        else {
          qb. addPreDefinedRequest(tableNameSum, queryName, "ps_pw_export.xml",
              new MetaDataBuilder(-1, 0, 10000, outPutFilePath, 10000, true, true, ".dat", true, false),
              params, bindVars);
        }

        /*get the pipedOutputStream of the QueriesHandler*/
        PipedOutputStream pipeOut = new PipedOutputStream();
        InputStream pipeIn = new PipedInputStream(pipeOut);
        new QueriesHandler(qb. toDocument(), pipeOut, null);
        pipeOut.close();
        tabStatus =checkExportStatus(pipeIn);
        if(tabStatus.equals(ExportHandler.FAILED))
          logger.log(Level.SEVERE, "2000047", null, new Object[] {tableNameSum});
        
        // A FAILED reply is logged above and then replaced by OK, so export returns FAILED only
        // when an exception reaches the catch below.
        tabStatus = OK;
      }
      else{
        affectedRows =0;
        return tabStatus;
      }
    }
    catch (Exception e) {
      tabStatus = FAILED;
      logger.log(Level.SEVERE, "2000047", null, new Object[] {tableNameSum}, e);
    }
    finally {
      logger.info("2000086", null, new Object[] {tableNameSum});
    }

    return tabStatus;
  }

  /**
   * function that save the xml file.
   * 
   * @param file
   * @param doc
   * @throws Exception
   */
  public void save(File file, Document doc) throws Exception {
    try {
      // Rewrites the whole document over the file each time, using XMLOutputter's default format
      // and the platform default encoding of FileWriter.
      XMLOutputter outputter = new XMLOutputter();
      FileWriter writer = new FileWriter(file);
      outputter. output(doc, writer);
      writer. close();
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "2000049", null, new Object[]{file.getName()}, e);
      throw e;
    }
  }

  /**
   * function that load the xml file.
   * 
   * @param file
   * @return doc Document
   * @throws Exception
   */
  private Document loadDocument(File file) throws Exception {
    Document doc = null;
    try {
      SAXBuilder builder = new SAXBuilder();
      doc = builder.build(file);
      return doc;
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "2000050", null, new Object[]{file.getName()}, e);
      throw e;
    }
  }

  /**
   * function that create the xml file.
   * 
   * @param outPutFilePath
   * @return doc Document
   * @throws Exception
   */
  private Document createDocument(String outPutFilePath) throws Exception {
    Document doc = null;
    try {
      // Produces <tables><PATH value="outPutFilePath"/></tables>; addTable later appends the table
      // entries under the same root.
      Element root = new Element(TABLES);
      doc = new Document(root);

      /*create the output path element*/
      Element outputPath = new Element(PATH);
      outputPath.setAttribute(VALUE, outPutFilePath);
      doc. getRootElement().addContent(outputPath);
      return doc;
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "2000051", null, new Object[]{m_file.getName()}, e);
      throw e;
    }
  }

  /**
   * function that add recordes to the xml.
   * 
   * @param tableNameSum
   * @param expStatus
   * @param doc
   * @throws Exception
   */
  public void addTable(String tableNameSum, String expStatus, Document doc) throws Exception {
    try {
      // Builds <table name="X"><export-status value="status"/></table>, the shape that expTables
      // and expNotStatisticsTable look up by name.
      Element tabXml = new Element(TABLE);
      tabXml.setAttribute(NAME, tableNameSum);

      Element status = new Element(EXPSTATUS);
      status.setAttribute(VALUE, expStatus);

      tabXml.addContent(status);
      Element root = doc.getRootElement();
      List<Element> children = XmlUtility.getChildren(root);
      children. add(tabXml);
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "2000051", null, new Object[]{m_file.getName()}, e);
      throw e;
    }
  }

  /**
   * function that update the xml recordes.
   * 
   * @param e
   * @param newStatus
   * @throws Exception
   */
  public void updateStatusTable(Element e, String newStatus) throws Exception {
    try {
      // The element must have an export-status child with a value attribute; otherwise the
      // resulting exception is logged and rethrown.
      e. getChild(EXPSTATUS). getAttribute(VALUE). setValue(newStatus);
    }
    catch (Exception ex) {
      logger.log(Level.SEVERE, "2000052", null, new Object[]{m_file.getName()}, ex);
      throw ex;
    }
  }

  /**
   * function that build the table list for export<br>
   * if the tables are from type statistics.
   * 
   * @param table
   * @return tabList table list array of Strings.
   * @throws Exception
   */
  public String[ ] buildTableList(Table table) throws Exception {
    int countList = 0;
    int countStat = 0;

    String[ ] tableList = null;
    try {
    	// There are slots for six names; unused slots stay null, which is why the export loop in
    	// expTables stops at the first null.
    	tableList = new String [6];
      // A statistics table expands to its baseline table name, if it has one, followed by its
      // non-null summary table names; any other table gives only its own name in slot 0.
      if (table instanceof StatisticsTable) {

        /*get the baseline table*/
        if (((StatisticsTable)table).getBaselineTable() != null)  {
          tableList [countList] = ((StatisticsTable)table). getBaselineTable(). getName();
          countList++;
          // tableSumCount counts the expanded statistics names and tableSumCoun counts plain
          // tables; both only grow over the run.
          tableSumCount++;
        }

        /*get the summary tables*/
        Table[ ] tabs = ((StatisticsTable)table). getSummaryTables();
        for (countStat = 0; countStat < tabs. length; countStat++) {
          if (tabs [countStat] != null) {
            tableList [countList] = tabs [countStat]. getName();
            countList++;
            tableSumCount++;
          }
        }
      }
      else {
        tableList [0] = table. getName();
        tableSumCoun++;
      }
      return tableList;
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "2000051", null, new Object[]{"reload_control.xml"}, e);
      throw e;
    }
  }

  /**
   * function that checks the export status returned by the queries handler.
   * 
   * @param is
   * @return the export status
   * @throws Exception
   */
  public String checkExportStatus(InputStream is) throws Exception {
    try{
    SAXBuilder builder = new SAXBuilder();
    // Expects a reply whose root has an error/code element and a rowset with its own error/code
    // and rowset-info/affected-rows; a nonzero code at either level logs both descriptions and
    // returns FAILED.
    Document returnedDoc = builder. build(is);
    Element root = returnedDoc. getRootElement();
    Element temp = root. getChild("error");
    int code = Integer. parseInt(temp. getChild("code"). getText());
    if (code != 0 ){
      logger.log(Level.SEVERE, "2000054", null, new Object[]{temp. getChild("description"). getText(), temp. getChild("external-description"). getText()});
      return FAILED;
    }
    root = root. getChild("rowset");
    temp = root. getChild("error");
    code =Integer.parseInt(temp.getChild("code").getText());
    if (code != 0) {
      logger.log(Level.SEVERE, "2000071", null, new Object[]{temp.getChild("description").getText(), temp.getChild("external-description").getText()});
      return FAILED;
    }
    temp = root.getChild("rowset-info");
    // affectedRows is set only here, on a reply with no error at either level.
    affectedRows = Integer.parseInt(temp.getChild("affected-rows").getText());
    return OK;
    }
    catch (Exception ex) {
      // A missing element or a code that is not a number lands here; the connection is freed and
      // the exception rethrown, and export's catch then turns it into FAILED.
      cm .freeConnection ( con );
      logger.log(Level.SEVERE, "2000071", null, null, ex);
      throw ex;
    }
  }
  /**
   * function that run the ExportHandler.
   */
  @Override
  public void run() {
    try {
      // The logger has to be loaded before runExportHandler, because every method logs through
      // this field.
      logger = LogService. loadLogger("com.sydalia.pw.reload", null, PW, "FP", null, null, false, null);
      logger.info("2000087", null, new Object[] {m_outPutFilePath, m_fromDate, m_toDate});
      PreciseServer ps = new PreciseServer(PW);
      ps.startListeners();
      runExportHandler();
      // The process exits with 0 after a complete export and with -1 after any exception, so the
      // thread's end also ends the program.
      System.exit(0);
    }
    catch (Exception e) {
      e.printStackTrace();
      System.exit( -1);
    }
  }
}
