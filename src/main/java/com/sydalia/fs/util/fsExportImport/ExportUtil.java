/*
 * Exports one report from the database into a zip file under ./products/foresight/reports and
 * returns the zip's absolute path. run opens a pooled connection, resolves the report id from the
 * name and apptier given to the constructor, then calls exportReport. exportReport builds an XML
 * description of the report from several tables, writes it into a working directory named after
 * the report, copies in the report's spreadsheet and stored XML, strips an automatic query node
 * from that XML, zips the three files and removes the working directory. The connection, report
 * id, technology and report name are held in fields and filled in that order, so each later step
 * relies on the earlier ones having run. Failures surface as PssInternalException with a distinct
 * error number, and the connection is freed whatever happens.
 */
package com.sydalia.fs.util.fsExportImport;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ExportUtil {

              /**
               * Report name exactly as passed to the constructor; it is used only to look up the
               * id, while m_reportName holds the name read back from the database.
               */
              private String m_reportNameInput;
              /**
               * Report id as decimal text, set by initReportId; static, so every instance shares
               * it and the latest lookup wins.
               */
              private static String m_reportId;
              /**
               * Report name from the database with whitespace runs replaced by underscores; it
               * names the working directory, the parameter file and the zip, so it is null until
               * createReportDefinitionFile has run.
               */
              private String m_reportName;
              /**
               * Apptier id as text, parsed to an int for the queries and used as is in the source
               * file names; static, so each constructor call overwrites it for all instances.
               */
              private static String m_apptier;
              /**
               * Technology of the apptier, or ALL when the apptier has none; it prefixes every
               * produced file name.
               */
              private String m_fsecTech;
              /**
               * Created when the class loads and loaded again at the start of run with the same
               * arguments.
               */
              private static Logger m_logger = LogService.loadLogger("com.sydalia.fp", null, "FS", "FP", null, null, false, null);
              
   /**
    * Connection taken from the pool in run; every query in this class reads it, and run hands it
    * back to the pool.
    */
   private Connection m_conn;
   private ConnectionManager m_cm;
   
   /**
    * Technology value written when the apptier has no technology row.
    */
   static final String ALL = "ALL";
   
   /**
    * Looks up the id of the report whose name equals m_reportNameInput among reports that have a
    * parameter value for this apptier and a parameter group 'New', and stores it in m_reportId.
    * Needs m_conn to be open. An apptier that is not a number throws NumberFormatException before
    * the query runs.
    */
   private void initReportId() throws PssInternalException{
             PreparedStatement pstmt = null;
             ResultSet rs = null;
             int reportId = 0;

              try
              {
                       pstmt =  m_conn.prepareStatement(
                       "SELECT FSRP_ID FROM PS_FSRP_REPORTS, PS_FSPV_PARAMETER_VALUES, PS_FSRG_REPORT_PARAM_GROUPS " +
                       "WHERE FSPV_CTX_ID = ? AND FSRP_ID = FSPV_FSRP_ID AND FSPV_FSRA_ID = 8" +
                       " AND FSRG_FSPG_ID = 'New' AND FSRG_FSRP_ID " +
                       "= FSRP_ID AND FSRP_NAME = ?");
                       pstmt.setInt(1, new Integer(m_apptier).intValue());
                       pstmt.setString(2, m_reportNameInput);
                       rs = pstmt.executeQuery();
                       // When several rows match, the id of the last row read is kept.
                       while(rs.next())
                       {
                                reportId = rs.getInt(1);
                       }
                       rs.close();
                       pstmt.close();
                       // An id of 0 is treated the same as no matching row.
                       if(reportId != 0)
                       {
                                m_reportId = Integer.toString(reportId);
                       }
                       else  //report is not defined in the source database
                       {
                                PssInternalException e = new PssInternalException("Export Error - Report is not defined in source database");
                            e.setErrorNumber(2520122);
                                throw e;
                       }
              }
              catch(SQLException e)
              {
                        // Wraps only database errors; the not-defined exception thrown above is
                        // not a SQLException and passes through unchanged.
                        PssInternalException e1 = new PssInternalException("Export Error - Could not obtain the report id from the Database",e);
                        e1.setErrorNumber(2520120);
                        throw e1;
              }       
   }
   
   /**
    * Runs the whole export and returns the absolute path of the zip. The steps must run in this
    * order: initReportId needs the connection, and exportReport needs the report id.
    * PssInternalException from either step is not caught here and reaches the caller after the
    * finally block has run.
    */
   public String run() throws ConnectionPoolException, PssInternalException{
             m_logger = LogService.loadLogger("com.sydalia.fp", null, "FS", "FP", null, null, false, null);
               ExpImpUtil.handleInfoMessages("2520104", "Foresight Export Utility Started.", null, m_logger);
               String zipFile = null;
              try{
                            // The connection is taken before initReportId because every query in
                            // this class reads m_conn.
                            m_cm = ConnectionManager.getInstance();
                            m_conn = m_cm.getConnection("pw");
                            initReportId();                            
                            zipFile = exportReport();   
               }
               catch (ConnectionPoolException e)
               {
                            ExpImpUtil.handleSevereMessages("2520105", "Problem openning a connection to the Database.", null,e, m_logger);
                            throw e;
               }
               finally
               {
                            // Runs on success and failure alike, so the finished message is logged
                            // even when the export throws.
                            ExpImpUtil.handleInfoMessages("2520110", "Foresight Export Utility Finished.", null, m_logger);
                            // m_conn stays null when getConnection throws, so nothing is freed in
                            // that case.
                            if(m_cm != null && m_conn != null)
                            {
                                        m_cm.freeConnection(m_conn);
                            }
               }  
                     // Reached only when no exception was thrown.
                     return zipFile;
   }
   
   
  
   /**
    *Creates an export utility for the given apptier and report name
    * @param apptier
    * @param report
    * @param out
    */
   
   public ExportUtil(String apptier, String report, PrintStream out)
   {
             // Calls toString on the report name, so a null name throws NullPointerException here.
             m_reportNameInput = report.toString();                //report name input
             m_apptier = apptier;                          //apptier id
              
   }
   
   /**
    *main function that exports a report with a given report name and apptier 
    *
    *@throws PssInternalException
    */
   
   public String exportReport() throws PssInternalException
   {  
             //initializes the structure to write the report definition file
             File reportDir = new File("./products/foresight/reports/");
             // mkdir creates only the last directory level and returns false instead of throwing
             // when it cannot, so a missing ./products/foresight shows up later as an IOException
             // from the file write.
             reportDir.mkdir();
             
             XMLOutputter outputter = new XMLOutputter(); 
             outputter.setFormat(Format.getPrettyFormat());
             //create the root report element
             Document doc = createReportDefinitionFile();
             String reportParamFile = m_fsecTech + "_" + m_reportName + ".xml";
             String fsZipName = m_fsecTech + "_" + m_reportName + ".zip";
             
             // generate all files in a temporary dir
             File reportFile = new File("./products/foresight/reports/" + m_reportName);
             reportFile.mkdir();
             String tmpDir = "./products/foresight/reports/" + m_reportName + "/";
             File tmpDirFile = new File(tmpDir);
             // The working directory is ./products/foresight/reports/<report name>/;
             // File.deleteOnExit removes a directory at JVM exit only if it is empty by then.
             tmpDirFile.mkdir();

             // support auto deletion of tmp dir if forced to exit
             tmpDirFile.deleteOnExit();

             
             //write the report definition file (report parameters...)
             try{
             // Writing fails with IOException when the directory does not exist; the working
             // directory is then removed and error 2520106 thrown.
             FileOutputStream fOut = new FileOutputStream(tmpDir + reportParamFile);                  
             outputter.output(doc, fOut);
             outputter = null;
             fOut.close();
             fOut =null;
              }
              catch(IOException e){
                              //error populating report parameters
                             ExpImpUtil.deleteTmpFile(tmpDirFile);
                             PssInternalException e1 = new PssInternalException("Problem writing Report information",e);
                            e1.setErrorNumber(2520106);
                          throw e1;
              }
              //handle other files
              String reportXlsName = m_apptier +"_" + m_reportId + ".xls";
              String reportXMLName = m_apptier +"_" + m_reportId + ".xml";
              // The copies are named from the technology and the literal text reportId, e.g.
              // ALL_reportId.xls and ALL_reportId.xml, for any report.
              String newReportXlsName = m_fsecTech + "_"  + "reportId" + ".xls";
              String newReportXMLName = m_fsecTech + "_"  + "reportId" + ".xml";
              // remove the working files when the program ends; the zip below is made from them first
              ExpImpUtil.deleteFile(tmpDir + reportParamFile);
              ExpImpUtil.deleteFile(tmpDir + newReportXMLName);
              ExpImpUtil.deleteFile(tmpDir + newReportXlsName);
              
              // Both copies go through a FilesHandler bound to the local address from the site
              // configuration.
              try{
                            
                            //copy the report files into the temporary dir to be zipped
                            new FilesHandler(SiteConfigParms.getLocalBindAddress()).getFile("./distribution/foresight/xls/" + reportXlsName, tmpDir + newReportXlsName);
                            new FilesHandler(SiteConfigParms.getLocalBindAddress()).getFile("./products/foresight/etc/reports/udr/storage/" + reportXMLName, tmpDir + newReportXMLName);
                            // Runs on the copy in the working directory, so the stored XML under
                            // udr/storage is not rewritten.
                            removeQueryNode(tmpDir + newReportXMLName);
              }
              catch (PssInternalException e)
              {
                           ExpImpUtil.deleteTmpFile(tmpDirFile);
                            PssInternalException e1 = new PssInternalException("Could not copy the report files to their destination",e);
                            e1.setErrorNumber(2520107);
                            throw e1;
              }
              catch(Exception e)
              {
            	  		// Catches any other failure from the copies or the XML rewrite, such as a
            	  		// parse error or a report XML with no subreport element; the narrower
            	  		// PssInternalException clause must stay above this one or the code will
            	  		// not compile. Both clauses give error 2520107.
            	  		ExpImpUtil.deleteTmpFile(tmpDirFile);
            	  		PssInternalException e1 = new PssInternalException("Could not copy the report files to their destination",e);
                            e1.setErrorNumber(2520107);
                            throw e1; 
              }
              //create the zip file
              String[] filesToZip = {"./products/foresight/reports/" + fsZipName, tmpDir +reportParamFile, tmpDir + newReportXMLName, tmpDir + newReportXlsName};
              // The array holds the zip's path in the reports directory first, then the parameter
              // file, the stripped report XML and the spreadsheet copy.
              try{
                            ExpImpUtil.doCreateZipFile(filesToZip);
               }
               catch(IOException e){                                
                            ExpImpUtil.deleteTmpFile(tmpDirFile);
                            PssInternalException e1 = new PssInternalException("Error creating the zip file",e);
                            e1.setErrorNumber(2520108);
                            throw  e1;
               }
              // remove temporary dir and all its files.
              ExpImpUtil.deleteTmpFile(tmpDirFile);

               // The zip itself stays in the reports directory; only the working directory was
               // removed above.
               String fullPathZip = getFullPathZipName(fsZipName);
               
                return fullPathZip;
   }
   
   /**
    * Builds the absolute zip path from the JVM working directory, which is also what the relative
    * ./ paths above resolve against; e.g. user.dir /opt/app and ALL_Daily_Traffic.zip give
    * /opt/app/products/foresight/reports/ALL_Daily_Traffic.zip.
    */
   private String getFullPathZipName(String fsZipName)
   {
             String localDir = System.getProperties().getProperty("user.dir" );
             String separator = System.getProperties().getProperty("file.separator" );
             char separatorChar = separator.charAt(0);
             String relativePath =  "/products/foresight/reports/";
             // Converts slashes to the platform separator, so on Windows the relative part becomes
             // \products\foresight\reports\.
             relativePath = relativePath.replace('/', separatorChar);
             return localDir + relativePath + fsZipName;
   }
   
   /**
    *  main function that exports a report parameters file which is nothing but an external representation of the report to be exported
    * 
    * @return the report definition document
    * @throws PssInternalException
    */
   protected Document createReportDefinitionFile() throws PssInternalException
             { 
                            // Builds the report-id document from six queries on m_conn keyed by
                            // the apptier and m_reportId, and as side effects sets m_fsecTech and
                            // m_reportName. pstmt and rs are reused by every query and closed
                            // after each loop; the finally block closes whatever was open when an
                            // exception occurred.
                            PreparedStatement pstmt = null;
                            ResultSet rs = null;
                            int apptierId = -1;
                            
                            //create the root element
                            Element reportIdElem = new Element("report-id");
                            //create the root for whole document    
                                                       Document doc = new Document(reportIdElem);
                            //create details for report
                            try
                            { 
                                          //create the fsec technology value for this report
                                          pstmt =  m_conn.prepareStatement(
                                          "SELECT FSEC_TECHNOLOGY FROM PS_FSEC_ENV_CONTENTS " +
                                          "WHERE FSEC_APPTIER_ID  = ?");
                                          pstmt.setInt(1, new Integer(m_apptier).intValue());
                                          rs = pstmt.executeQuery();
                                          // Each technology row adds one technology element, and
                                          // m_fsecTech keeps the value of the last row read.
                                          while(rs.next())
                                          {
                                                        m_fsecTech = rs.getString(1);
                                                        putElementNoCdata(reportIdElem, "technology", m_fsecTech);
                                          }
                                          rs.close();
                                          pstmt.close();
                                          // On a fresh instance the field starts null, so an
                                          // apptier without a technology row gets a single
                                          // technology element holding ALL.
                                          if (m_fsecTech == null) {
                                                        m_fsecTech = ALL;
                                                        putElementNoCdata(reportIdElem, "technology", m_fsecTech);
                                          }
                                                                        
                                          //create the general report attributes
                                          pstmt =  m_conn.prepareStatement(
                                          "SELECT  FSRP_NAME, FSRP_SHORT_NAME,  FSRP_GENERATOR_NAME, " +
                                          "FSRP_REPEAT_TYPE,  FSRP_IS_ORIGINAL, FSRP_DEFAULT_TIME, " +
                                          "FSRP_TEMPLATE, FSRP_ORIGINAL_ID " +
                                          "FROM PS_FSRP_REPORTS " +
                                          "WHERE FSRP_ID = ?");
                                          
                                          // m_reportId must already be set; a null value makes the
                                          // Integer constructor throw NumberFormatException.
                                          Integer reportNumber = new Integer(m_reportId);
                                          pstmt.setInt(1, reportNumber);
                                          rs = pstmt.executeQuery();
                                          // If no report row exists, m_reportName stays null and
                                          // the file names built in exportReport contain the text
                                          // null.
                                          while(rs.next())
                                          {
                                                        //general attributes
                                                        m_reportName = rs.getString(1);
                                                        // Each whitespace run becomes one underscore, e.g.
                                                        // "Daily  Traffic Report" becomes
                                                        // Daily_Traffic_Report; this cleaned name is also
                                                        // the one written to report-name.
                                                        m_reportName = m_reportName.replaceAll("\\s+", "_");
                                                        
                                                        putElement(reportIdElem, "report-name", m_reportName);
                                                        putElement(reportIdElem, "short-name", rs.getString(2));
                                                        putElement(reportIdElem, "generator-name", rs.getString(3));
                                                        putElement(reportIdElem, "repeat-type", rs.getString(4));
                                                        putElement(reportIdElem, "original", rs.getString(5));
                                                        // default-time is written as escaped plain text
                                                        // rather than CDATA, like technology and every
                                                        // scheduling field.
                                                        putElementNoCdata(reportIdElem, "default-time",rs.getString(6));
                                                        putElement(reportIdElem, "template",rs.getString(7));    
                                                        putElement(reportIdElem, "original-id",rs.getString(8));    
                                          }
                                          rs.close();
                                          pstmt.close();
                                          
                                          //create the scheduled paramater element
                                          pstmt =  m_conn.prepareStatement(
                                          "SELECT  FSRS_FSRP_ID, FSRS_CTX_ID, FSRS_LAST_EXECUTION_START_TIME, " +
                                          "FSRS_LAST_EXECUTION_TIME, FSRS_LAST_EXECUTION_RESULT_ID, " +
                                          "FSRS_LAST_EXECUTION_RESULT, FSRS_IS_EMPTY, FSRS_RUNNING_STATE, " +
                                          "FSRS_FILE_EXISTS, FSRS_NEXT_EXECUTION_TIME, FSRS_ALERT  " +
                                          "FROM PS_FSRS_REPORT_SCHEDULING " +
                                           "WHERE FSRS_FSRP_ID = ?");
                                          
                                          pstmt.setInt(1,reportNumber);
                                          rs = pstmt.executeQuery();
                                          // The container is added before the loop, so the
                                          // document has a schedule-parameters element even when
                                          // the report has no scheduling row.
                                          Element SchedulingParametersElem = new Element("schedule-parameters");
                                          reportIdElem.addContent(SchedulingParametersElem);
                                          // Only the context id and columns 7 to 11 are written;
                                          // the last-execution columns are selected but not
                                          // exported.
                                          while(rs.next())
                                          {
                                                        apptierId = rs.getInt(2);
                                                        // The context id is turned back into text for the
                                                        // apptier element.
                                                        putElementNoCdata(SchedulingParametersElem,"apptier", new Integer(apptierId).toString());
                                                        putElementNoCdata(SchedulingParametersElem, "sched-is-empty",rs.getString(7));
                                                        putElementNoCdata(SchedulingParametersElem, "sched-running-state",rs.getString(8));
                                                        putElementNoCdata(SchedulingParametersElem, "sched-file-exists",rs.getString(9));
                                                        putElementNoCdata(SchedulingParametersElem, "sched-next-exec-time",rs.getString(10));
                                                        putElementNoCdata(SchedulingParametersElem, "sched-alert",rs.getString(11));
                                          }
                                          rs.close();
                                          pstmt.close();
                                          
                                          //create the values for the parameters
                                          pstmt =  m_conn.prepareStatement(
                                          "SELECT FSPV_FSRA_ID, FSPV_FSPG_ID, FSPV_FSRP_ID, FSPV_CTX_ID, " +
                                          "FSPV_VALUE,  FSPV_PROMPT_TEXT " +
                                          "FROM PS_FSPV_PARAMETER_VALUES " +
                                          "WHERE FSPV_FSRP_ID = ?");
                                          pstmt.setInt(1, reportNumber);    
                                          rs = pstmt.executeQuery();
                                          // Each parameter value row becomes one report-parameter
                                          // child; its report id and context id columns are not
                                          // written.
                                          Element paramdetsElem = new Element("report-parameters");
                                          reportIdElem.addContent(paramdetsElem);
                                          Element paramdetElem = null;
                                          while(rs.next())
                                          {       
                                                        paramdetElem = new Element("report-parameter");
                                                        paramdetsElem.addContent(paramdetElem);
                                                        putElementNoCdata(paramdetElem, "fspv-fsra",rs.getString(1));    
                                                        // The tag name appears in the output exactly as
                                                        // spelled here.
                                                        putElement(paramdetElem, "pramameter-groupId",rs.getString(2));   
                                                        putElement(paramdetElem, "value",rs.getString(5));   
                                                        putElement(paramdetElem, "prompt-text",rs.getString(6));   
                                          }
                                          rs.close();
                                          pstmt.close();
                                          
                                          //create the integrated Categories
                                          pstmt =  m_conn.prepareStatement(
                                          "SELECT    FSRC_FSRP_ID, FSRC_FSCA_ID " +
                                          "\tFROM PS_FSRC_REPORT_CATEGORIES " + 
                                          " WHERE FSRC_FSRP_ID = ? ");
                                          pstmt.setInt(1, reportNumber);  
                                          rs = pstmt.executeQuery();
                                          // Each category row becomes a category-details element
                                          // holding only the category id.
                                          Element catdetsElem = new Element("categories-details");
                                          reportIdElem.addContent(catdetsElem);
                                          Element catdetElem = null;
                                          while(rs.next()) {    
                                                        catdetElem = new Element("category-details");
                                                        catdetsElem.addContent(catdetElem);
                                                        putElementNoCdata(catdetElem, "fscaId", rs.getString(2));
                                          }     
                                          rs.close();
                                          pstmt.close();
                                          
                                          
                                          //create the parameterGroups
                                          pstmt =  m_conn.prepareStatement(
                                          "SELECT   FSRG_FSRP_ID, FSRG_FSPG_ID " +
                                          "FROM PS_FSRG_REPORT_PARAM_GROUPS " +
                                          "WHERE FSRG_FSRP_ID = ? ");
                                          pstmt.setInt(1, reportNumber);    
                                          rs = pstmt.executeQuery();
                                          // Each group row becomes a parameter-group child holding
                                          // the group id as CDATA.
                                          Element paramsElem = new Element("parameters-groups");
                                          reportIdElem.addContent(paramsElem);
                                          Element paramElem = null;
                                          while(rs.next())
                                          {    
                                                        paramElem = new Element("parameter-group");
                                                        paramsElem.addContent(paramElem);
                                                        putElement(paramElem, "group", rs.getString(2));
                                          }           
                                          rs.close();
                                          pstmt.close();
                                          
                            }
                            catch(SQLException e)
                            {
                                          // Any SQL error in the six queries gives error 2520109,
                                          // and the partly built document is not returned.
                                          PssInternalException e1 = new PssInternalException("Could not obtain report information from the Database",e);
                                          e1.setErrorNumber(2520109);
                                          throw e1;
                            }
                            finally
                            {
                                           // Closing an already closed ResultSet or statement is a
                                           // no-op under JDBC, so objects closed on the normal
                                           // path can be closed again here; errors from these
                                           // closes are ignored.
                                           try
                                           {
                                                        if(rs != null)
                                                        {
                                                                      rs.close();
                                                        }
                                                        if(pstmt != null)
                                                        {
                                                                      pstmt.close();
                                                        }
                                           }
                                           catch(SQLException e)
                                           {}                             
                            }      
                            // Root is report-id, with children in this order when present:
                            // technology, the general attributes, schedule-parameters,
                            // report-parameters, categories-details and parameters-groups.
                            return doc;
             }
   
    
   
   
   //puts an element in the XML file with cdata as value    
   private Element putElement(Element elemRoot, String elemTag, String elemString){
    // Adds a child named elemTag under elemRoot and returns it; the value goes in a CDATA section,
    // so characters such as < and & are kept as written instead of being escaped. A null value
    // still adds the element, just empty.
    Element newElem=new Element(elemTag);
                 if(elemString != null)
                 {
                            newElem.addContent(new CDATA(elemString));                  
                 }
                 elemRoot.addContent(newElem);
                 return newElem;
    }
   //puts an element in the XML file without cdata    
   private Element putElementNoCdata(Element elemRoot, String elemTag, String elemString){
                // Same as putElement, but the value is added as ordinary text, which JDOM escapes
                // on output.
                Element newElem=new Element(elemTag);
                if(elemString != null)
                {
                            newElem.addContent(elemString);                  
                }
                elemRoot.addContent(newElem);
                return newElem;
    }
   
   /*
    * removes the query node from the report XML.
    */
   
   private void removeQueryNode (String fileName) throws Exception{
 	
		// Parses the copied report XML and, unless its query was marked as updated manually,
		// removes the query element under subreport and rewrites the file in place.
		File file = new File(fileName);
		
		if (file.isDirectory ()) {
			File[] dirFiles = file.listFiles ();
			for (int i = 0; i < dirFiles.length; i++) {
				removeQueryNode (dirFiles[i].getName ());
			}
		}
	
	Document curFileDoc = new XmlBuilder (file).getDocument (); 
    Element reportElem = curFileDoc.getRootElement ();
 	// A root element without a subreport child throws NullPointerException here, which
 	// exportReport reports as error 2520107.
 	Element queryElm = reportElem.getChild("subreport").getChild("query");
 	// A missing updated_manually attribute counts as false, so the query is removed unless the
 	// attribute holds another value; e.g. updated_manually="true" keeps it.
 	if ((queryElm != null ) &&  (queryElm.getAttributeValue("updated_manually", "false").equals("false"))){
	    reportElem.getChild("subreport").removeChild("query");
	    
	    // Uses the default compact format, unlike the pretty format used for the parameter file.
	    XMLOutputter xmlout = new XMLOutputter();
	    
	    FileOutputStream out = new FileOutputStream (fileName);
	    // Writes the root element rather than the document, so the rewritten file has no XML
	    // declaration; a file whose query is kept is not rewritten at all.
	    xmlout.output(reportElem, out);
	    out.close ();
 		  }
	    
   }
}
