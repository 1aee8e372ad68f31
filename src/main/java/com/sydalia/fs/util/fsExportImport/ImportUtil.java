/*
 * Imports an exported report zip into the database. run() loads the logger, takes a pooled
 * connection into m_conn and calls importReport(). importReport() copies the zip out of
 * ./distribution, draws a new report id from the NEW_ID sequence and unzips into a temporary
 * directory named after the report. It then places the report xml and xls files under names built
 * from the app tier and the new id. Finally it parses the parameter xml and, in one transaction on
 * m_conn, inserts rows for the report, schedule, parameters, categories, parameter groups and app
 * tier, all keyed by the new id. The constructor derives every file name from the zip name, so it
 * must come before run().
 */
package com.sydalia.fs.util.fsExportImport;

import com.sydalia.fs.util.FileUtils;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * The class responsible for importing the Foresight reports and schedules into the database.
 */
public class ImportUtil 
{   	
	/**
	 * Set once from the sequence in importReport and used as the id of every row inserted; it
	 * stays 0 until then.
	 */
	private int m_newReportId = 0;
	
	/**
	 * Variables containing information of the report zip that is imported.
	 */
	protected String m_apptier;
	protected String m_fsZipName;
	protected String m_reportParamFile;
	/**
	 * Prefix of the zip name before the first underscore; it names the source files inside the zip
	 * and is stored as the app tier code in PS_FSRT_REPORT_APP_TIERS.
	 */
	protected String m_fsecTech;
	protected String m_reportName;	
	
	/**
	 * Static, so each call to run() replaces the logger shared by every instance.
	 */
	private static Logger m_logger;
	
	/**
	 * Opened in run() and used by every database method below, so those methods only work when
	 * reached through run().
	 */
	private Connection	 m_conn;
	private ConnectionManager m_cm;	
	
	 
	/**
	 * Starts the import of report/schedule from an exported zipped report/schedule
	 */
	public void run()
		throws PssInternalException, ConnectionPoolException 
	{	
		// Loaded first because every message below, including the one in finally, writes through
		// this logger.
		m_logger = LogService.loadLogger("com.sydalia.fp", null, "FS", "FP",
				null, null, false, null);
		ExpImpUtil.handleInfoMessages("2520111", 
		"Starting Foresight Import Utility.", null, m_logger);
			
		try
		{
			m_cm = ConnectionManager.getInstance();
			// The connection must exist before importReport, since readReportDefinitionFile writes
			// through m_conn.
			m_conn = m_cm.getConnection("pw");
			
			importReport();
		}
		catch(ConnectionPoolException e)
		{
			ExpImpUtil.handleSevereMessages("2520105", 
			"Problem openning a connection to the Database.", null, null, m_logger);
			throw e;
		}
		finally
		{
			ExpImpUtil.handleInfoMessages("2520118",
					"Foresight Import Utility Finished.", null, m_logger);
			// Freed only when both pool and connection were obtained; a PssInternalException from
			// importReport still propagates after this cleanup.
			if (m_cm != null && m_conn != null)
			{
				m_cm.freeConnection(m_conn);
			}
		}
	}	
	
	/**
	 * Constructor.
	 *  
	 * @param inApptier Application tier of the report
	 * @param reportZipFile The exported report zip file name.
	 * @param out Not used. 
	 */
	public ImportUtil(String inApptier, String reportZipFile, PrintStream out) throws PssInternalException
	{
		
		m_apptier = inApptier;
		// For "ABC_Sales.zip": m_fsecTech is "ABC", m_reportParamFile is "ABC_Sales.xml" and
		// m_reportName is "Sales". A name lacking "_" or ".zip" gives indexOf -1 and makes
		// substring throw StringIndexOutOfBoundsException.
		m_fsecTech = reportZipFile.substring(0, reportZipFile.indexOf("_"));
		m_fsZipName = reportZipFile;
		m_reportParamFile = reportZipFile.substring(0, reportZipFile.indexOf(".zip")) + ".xml";  
		m_reportName = reportZipFile.substring(reportZipFile.indexOf("_") + 1, reportZipFile.indexOf(".zip"));
	}	
	
	/**	 
	 * import report to the database.
	 */
	
	public void importReport() throws PssInternalException
	{
		try
		{
			// Any failure of the copy, whatever its type, is rethrown as error 2520121 before any
			// directory is created.
			copyReportFromDistribution(m_fsZipName);
		}		
		catch(Exception e)
		{
			PssInternalException e1 = new PssInternalException("Could not copy zip from distribution", e);
			e1.setErrorNumber(2520121);
			throw e1;
			
		}
		// Relative paths resolve against the working directory, so the utility must be started
		// from the product root.
		String tmpDir = "./products/foresight/reports/" + m_reportName + '/';
		File tmpDirFile = new File(tmpDir);		
		tmpDirFile.mkdirs();		
		// deleteOnExit removes the directory at JVM exit only if it is empty by then.
		tmpDirFile.deleteOnExit();
		
		// mkdir creates only the last level, so the parent directories must already exist.
		new File("foresight/reports/").mkdir();
		new File("./distribution/foresight/xls/").mkdir();
		
		// From here on each failure path deletes the temporary directory before rethrowing.
		SequenceGenerator sg = SequenceGenerator.getGenerator("NEW_ID");
		try 
		{
			// The cast keeps only the low 32 bits of the sequence value, so values above
			// Integer.MAX_VALUE would wrap.
			m_newReportId = (int) sg.next();		
		}
		catch(SQLException e)
		{
			ExpImpUtil.deleteTmpFile(tmpDirFile);
			PssInternalException e1 = new PssInternalException("Problem getting the ReportId Sequence", e);
			e1.setErrorNumber(2520112);
			throw e1;
		} 
		catch (ConnectionPoolException e) 
		{
			ExpImpUtil.deleteTmpFile(tmpDirFile);
			PssInternalException e1 = new PssInternalException("Problem getting the ReportId Sequence", e);
			e1.setErrorNumber(2520112);
			throw e1;
		}
		try
		{
			ExpImpUtil.doUnzipFiles("./products/foresight/reports/" + m_fsZipName, tmpDir);
		}
		catch (IOException e)
		{
			ExpImpUtil.deleteTmpFile(tmpDirFile);
			PssInternalException e1 = new PssInternalException("Unable to unzip the file", e);
			e1.setErrorNumber(2520113);
			throw e1;
		}
		// Source names use the literal text "reportId", e.g. "ABC_reportId.xls". New names use the
		// real id, e.g. app tier "T1" and id 42 give "T1_42.xls" and "T1_42.xml".
		String reportXlsName = m_fsecTech + "_" + "reportId" + ".xls";
		String reportXMLName = m_fsecTech + "_" + "reportId" + ".xml";
		String newReportXlsName = m_apptier + "_" + m_newReportId + ".xls";		
		String newReportXMLName = m_apptier + "_" + m_newReportId + ".xml";
			
		ExpImpUtil.deleteFile(tmpDir + m_reportParamFile);		
		ExpImpUtil.deleteFile(tmpDir + reportXMLName);
		ExpImpUtil.deleteFile(tmpDir + reportXlsName);
		
		FilesHandler filesHandler = null;
		
		try 
		{
			FileUtils fu = FileUtils.newFileUtils();	
			fu.copyFile(new File(tmpDir + reportXMLName), new File("./products/foresight/etc/reports/udr/storage/" + newReportXMLName), true);	
			fu.copyFile(new File(tmpDir + reportXlsName), new File("./distribution/foresight/xls/" + newReportXlsName), true);
			filesHandler = new FilesHandler();
			// The xls is copied to ./distribution first and then handed to FilesHandler for the
			// "foresight/reports/" path, so that copy must succeed before the transfer.
			filesHandler.transferFile("./distribution/foresight/xls/" + newReportXlsName, "foresight/reports/" +  newReportXlsName);
		}
		catch(PssInternalException e)
		{
			ExpImpUtil.deleteTmpFile(tmpDirFile);
			PssInternalException e1 = new PssInternalException("Problem moving the report files", e);
			e1.setErrorNumber(2520107);
			throw e1;
		}		
		catch(IOException e)
		{
			ExpImpUtil.deleteTmpFile(tmpDirFile);
			PssInternalException e1 = new PssInternalException("Export Error Could not copy the report files to their destination", e);
			e1.setErrorNumber(2520107);
			throw e1;
		} 
		catch (Exception e) 
		{
			ExpImpUtil.deleteTmpFile(tmpDirFile);
			PssInternalException e1 = new PssInternalException("Problem moving the report files", e);
			e1.setErrorNumber(2520107);
			throw e1;
		}
			
		// The temporary directory is deleted only when both parsing and the database writes
		// succeed; otherwise the exception leaves it behind.
		Document doc = openReportDefinitionFile(tmpDir + m_reportParamFile);
		readReportDefinitionFile(doc);			
		ExpImpUtil.deleteTmpFile(tmpDirFile);		
	}
	private void copyReportFromDistribution(String name) throws Exception
	{
		FileUtils fu = FileUtils.newFileUtils();
		fu.copyFile(new File("./distribution/" + name), new File("./products/foresight/reports/" + name), true);
	}
	/**	 
	 * opens an xml file and returns the parsed document. 
	 * @param parameterFile the xml file.
	 * @return the parsed document.
	 * @throws PssInternalException 
	 */
	private Document openReportDefinitionFile(String parameterFile) throws PssInternalException  
	{
		Document doc = null;
		InputStream fData=null;
		try 
		{
			fData = new FileInputStream(parameterFile);
			SAXBuilder builder = new SAXBuilder();
			// the imported file is untrusted, so external entities are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Failures map to two error numbers: IOException to 2520114 and JDOMException
			// (malformed xml) to 2520115.
			doc = builder.build(fData);
			fData.close();
			
		} 
		catch (IOException e)
		{
			PssInternalException e1 = new PssInternalException("Unable to open xml parameter file", e);
			e1.setErrorNumber(2520114);
			throw e1;
		}
		catch (JDOMException e) 
		{
			PssInternalException e1 = new PssInternalException("Unable to read xml parameter file", e);
			e1.setErrorNumber(2520115);
			throw e1;						 
		}
		return doc;
	}
	/**
	 * retruns a text in an Element object
	 * 
	 * @param elem the Element object
	 * @param ElementText the name of the child element
	 * @return the retrieved text
	 */	
	private  String getElement(Element elem, String ElementText) 
	{
		// getChildText returns null when the child is absent, and setDBString or setDBTimestamp
		// then throws NullPointerException, so every element read this way must be present.
		return elem.getChildText(ElementText);
	}
	/**
	 * Parases the xml file and stores the report definition in the database.  
	 * @param doc document contianing all elements in the xml file outputted by the Foresight Export Utility
	 * @throws PssInternalException 
	 */
	private void readReportDefinitionFile(Document doc) throws PssInternalException 
	{		
		try
		{
			// With autocommit off, the inserts of all put methods become visible together at
			// commit; an SQLException in any of them skips the commit.
			m_conn.setAutoCommit(false);
								
			Element reportIdElem = doc.getRootElement();
				
			String reportName = getElement(reportIdElem, "report-name");
			// The unique name is resolved before any insert, so the report row and the log message
			// both use the suffixed name.
			reportName = getReportName(reportName);
			ExpImpUtil.handleInfoMessages("2520116",
					"A report with the name of %s was created" + reportName , new Object[]
				  {reportName}, m_logger);
			
			
			// Every insert uses m_newReportId, which importReport set before calling here.
			putReportDetails(reportIdElem, reportName);				
			
			putSchedulingDetails(reportIdElem);	
		
			putParameterDetails(reportIdElem);
			
			putCategoriesDetails(reportIdElem);	
			
			putParamGroupsDetails(reportIdElem);
			
			putAppTierDetails();
		
			m_conn.commit();
		}
		catch (SQLException e)
		{
			PssInternalException e1 = new PssInternalException("Problem updating the report parameters in the Database", e);
			e1.setErrorNumber(2520117);
			throw e1;
		} 	
		finally
		{
			// Runs after commit as well as after failure; a rollback error throws a
			// PssInternalException that replaces any exception from the try block.
			try 
			{
				if (m_conn != null)
				{
					m_conn.rollback();
				}
			} 
			catch (SQLException e)
			{
				PssInternalException e1 = new PssInternalException("Problem updating the report parameters in the Database", e);
				e1.setErrorNumber(2520117);
				throw e1;
			}			
		}
	}
	private void setDBTimestamp(PreparedStatement pstmt, int location, String timeInserted) throws SQLException
	{
		// An empty string stores SQL NULL; otherwise Timestamp.valueOf needs the JDBC escape form
		// yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws IllegalArgumentException on anything else.
		if (timeInserted.length() != 0)
		{
			pstmt.setTimestamp(location, Timestamp.valueOf(timeInserted));
		}
		else
		{		
			pstmt.setNull(location, Types.TIMESTAMP); 
		}
	}
	private void setDBString(PreparedStatement pstmt, int location, String valueInserted) throws SQLException
	{
		// An empty string is stored as SQL NULL rather than as an empty VARCHAR.
		if (valueInserted.length() != 0)
		{		
			pstmt.setString(location, valueInserted);  
		}
		else
		{
			pstmt.setNull(location, Types.VARCHAR);
		}
	}
	/**
	 * Gets a unique report name
	 * @return a unique result name
	 * @throws SQLException 
	 */
	private String getReportName(String reportName) throws SQLException
	{		
		String tempReportName = reportName;
		// Looks for an exact match on FSRP_NAME and reruns the query with a new candidate until
		// none is found.
		PreparedStatement pstmt = m_conn.prepareStatement("SELECT FSRP_NAME from  PS_FSRP_REPORTS where FSRP_NAME = ? ");		
		pstmt.setString(1, reportName);			
		ResultSet rs = pstmt.executeQuery();	
		
		// E.g. if "Sales" and "Sales_1" both exist: first pass tries "Sales_1", second tries
		// "Sales_2", which is free and is returned.
		int nameSequance = 1;
		while (rs.next())
		{   
			// The suffix is always appended to the original name, so candidates are "Sales_1",
			// "Sales_2", never "Sales_1_1".
			tempReportName =  reportName + "_" + nameSequance++;
			rs.close();
			setDBString(pstmt, 1, tempReportName);
			rs = pstmt.executeQuery();				
		}
		rs.close();
		pstmt.close();
		return tempReportName;		
	}
	/**
	 * Create a new report
	 * @param reportIdElem
	 * @param reportName
	 */
	private void putReportDetails(Element reportIdElem, String reportName) throws SQLException, PssInternalException 
	{
		String generatorName = getElement(reportIdElem, "generator-name");			
		String repeatType = getElement(reportIdElem, "repeat-type");
		String original = getElement(reportIdElem, "original");
		String template = getElement(reportIdElem, "template");
		String original_id = getElement(reportIdElem, "original-id");
		
		PreparedStatement pstmt = null;
		try
		{
			pstmt = m_conn.prepareStatement("INSERT INTO PS_FSRP_REPORTS (FSRP_ID, FSRP_NAME, FSRP_SHORT_NAME, FSRP_GENERATOR_NAME, FSRP_REPEAT_TYPE, FSRP_IS_ORIGINAL, FSRP_DEFAULT_TIME, FSRP_TEMPLATE,FSRP_ORIGINAL_ID)  VALUES(?,?,?,?,?,?,?,?,?)");			
			pstmt.setInt(1, m_newReportId);
			setDBString(pstmt, 2, reportName);
			setDBString(pstmt, 3, reportName);
			setDBString(pstmt, 4, generatorName);
			setDBString(pstmt, 5, repeatType); 
			setDBString(pstmt, 6, original);
			// The default time is the moment of import, not a value from the file.
			pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));  
			setDBString(pstmt, 8, template);
			setDBString(pstmt, 9, original_id);
			pstmt.executeUpdate();
		} 
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
	}
	/**
	 * Create a new schedule
	 * @param reportIdElem
	 */
	private void putSchedulingDetails(Element reportIdElem) throws SQLException, PssInternalException 
	{
		// A missing schedule-parameters element makes getChild return null, and the next line then
		// throws NullPointerException.
		Element SchedulingParametersElem = reportIdElem.getChild("schedule-parameters");	
		
		String schedRunningState = SchedulingParametersElem.getChildText("sched-running-state");
		// Must be empty or in the Timestamp.valueOf form, since setDBTimestamp parses it.
		String schedNextExecTime = SchedulingParametersElem.getChildText("sched-next-exec-time");			
		String schedFileExists = SchedulingParametersElem.getChildText("sched-file-exists");	
		String schedAlert = SchedulingParametersElem.getChildText("sched-alert");
		
		PreparedStatement pstmt = null;
		try
		{
					
			pstmt = m_conn.prepareStatement("INSERT INTO PS_FSRS_REPORT_SCHEDULING (FSRS_FSRP_ID, FSRS_CTX_ID," +
					"FSRS_IS_EMPTY, FSRS_RUNNING_STATE, FSRS_FILE_EXISTS, FSRS_NEXT_EXECUTION_TIME, FSRS_ALERT)  VALUES(?,?,?,?,?,?,?)");			
			pstmt.setInt(1, m_newReportId);
			// The imported schedule is bound to the app tier given to the constructor, not to one
			// in the file.
			setDBString(pstmt, 2, m_apptier);
			// FSRS_IS_EMPTY is always stored as "T" for an imported schedule.
			setDBString(pstmt, 3, "T");
			setDBString(pstmt, 4, schedRunningState);
			setDBString(pstmt, 5, schedFileExists);
			setDBTimestamp(pstmt, 6, schedNextExecTime);
			setDBString(pstmt, 7, schedAlert);
			
			pstmt.executeUpdate();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}		
	}
	/**
	 * filling PS_FSPV_PARAMETER_VALUES table per report and apptier.
	 * @param reportIdElem
	 */
	@SuppressWarnings("unchecked")
	private void putParameterDetails(Element reportIdElem) throws SQLException 
	{		
		Element paramsdetElem = reportIdElem.getChild("report-parameters");	    	        	  
		List<Element> paramsdetList = XmlUtility.getChildren(paramsdetElem, "report-parameter");
		PreparedStatement pstmt = null;
		
		try
		{
			// One prepared statement serves every parameter; its values are overwritten and
			// executed once per report-parameter element.
			pstmt = m_conn.prepareStatement("INSERT INTO PS_FSPV_PARAMETER_VALUES (FSPV_FSRA_ID, FSPV_FSPG_ID, FSPV_FSRP_ID," +
					" FSPV_CTX_ID, FSPV_VALUE, FSPV_PROMPT_TEXT) VALUES(?,?,?,?,?,?)" );
			//iterating over the XML contents to import the data in the DB.
			Iterator<Element> itor = paramsdetList.iterator();			
			while (itor.hasNext())
			{
				Element paramdetElem = itor.next();				
				// Looked up with this exact spelling; a child under any other name yields null.
				String parameterGroupId = paramdetElem.getChildText("pramameter-groupId");
				String fspvFsra = paramdetElem.getChildText("fspv-fsra");
				String paramValue = paramdetElem.getChildText("value");
				String promptText = paramdetElem.getChildText("prompt-text");
				
				
				setDBString(pstmt, 1, fspvFsra);	
				setDBString(pstmt, 2, parameterGroupId);
				pstmt.setInt(3, m_newReportId);
				// Each parameter value row is keyed by the new report id and the constructor's app
				// tier.
				setDBString(pstmt, 4, m_apptier);  
				setDBString(pstmt, 5, paramValue);
				setDBString(pstmt, 6, promptText);
								
				pstmt.executeUpdate();
			}
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
	}
	/**
	 * filling PS_FSRC_REPORT_CATEGORIES table per report.
	 * @param reportIdElem
	 */
	@SuppressWarnings("unchecked")
	private void putCategoriesDetails(Element reportIdElem) throws SQLException 
	{		
		Element categoriesElem = reportIdElem.getChild("categories-details");			
		List<Element> categoriesList = XmlUtility.getChildren(categoriesElem, "category-details");
		PreparedStatement pstmt = null;
		try
		{
			// One row per category-details element, each linking the new report id to the fscaId
			// text.
			pstmt = m_conn.prepareStatement("INSERT INTO PS_FSRC_REPORT_CATEGORIES (FSRC_FSRP_ID, FSRC_FSCA_ID)  VALUES(?,?)");
			Iterator<Element> itor = categoriesList.iterator();			
			while (itor.hasNext())
			{
				Element categoryElem = itor.next();
				String fscaId = categoryElem.getChildText("fscaId");
				// Set on every pass because the statement is reused for each category.
				pstmt.setInt(1, m_newReportId);
				setDBString(pstmt, 2, fscaId);
				pstmt.executeUpdate();	
			}
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
		
	}
	/**
	 * filling PS_FSRG_REPORT_PARAM_GROUPS table per report.
	 * @param reportIdElem
	 */
	@SuppressWarnings("unchecked")
	private void putParamGroupsDetails(Element reportIdElem)throws SQLException 
	{		
		Element parametersElem = reportIdElem.getChild("parameters-groups");		
		List<Element> parametersList = XmlUtility.getChildren(parametersElem, "parameter-group");
		PreparedStatement pstmt = null;
		try
		{
			// One row per parameter-group element, each linking the new report id to the group
			// text.
			pstmt = m_conn.prepareStatement("INSERT INTO PS_FSRG_REPORT_PARAM_GROUPS (FSRG_FSRP_ID, FSRG_FSPG_ID) VALUES(?,?)");    	
			Iterator<Element> iter = parametersList.iterator();		
			while (iter.hasNext())
			{
				Element parameterElem = iter.next();
				String paramGroup = parameterElem.getChildText("group");
				pstmt.setInt(1, m_newReportId);
				setDBString(pstmt, 2, paramGroup);
				pstmt.executeUpdate();	
			}
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
	}
	/**
	 * filling PS_FSRT_REPORT_APP_TIERS table per report and apptier.
	 */
	private void putAppTierDetails()throws SQLException 
	{		
		//Insert a new record into the table PS_FSRT_REPORT_APP_TIERS
		PreparedStatement pstmt = null;
		try
		{
			pstmt = m_conn.prepareStatement("INSERT INTO PS_FSRT_REPORT_APP_TIERS (FSRT_FSRP_ID, FSRT_INTE_CODE) VALUES(?,?)");
			pstmt.setInt(1, m_newReportId);
			// The code stored here is m_fsecTech, the zip name prefix, not m_apptier.
			setDBString(pstmt, 2, m_fsecTech);			
			pstmt.executeUpdate();
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
		}
	}	
}
