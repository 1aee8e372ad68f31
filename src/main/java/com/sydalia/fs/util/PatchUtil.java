/*
 * Rebuilds UDR report files and scheduling rows after app tier changes, or copies .xls files into
 * the reports area, depending on a mode string. From main, the mode comes from the first argument,
 * output goes to PatchUtil.out, and isPatch is true. As a server class, the mode is always
 * "apptier-changes", messages go to the logger, and isPatch stays false. For app tier changes,
 * report technologies, app tier technologies and environment ids are read first. Each stored XML
 * and XLS report file is then copied once per target, and scheduling rows are inserted last.
 * getApptiersTech fills appEnvHash, and changeUdrFiles reads it, so it must run first.
 */
package com.sydalia.fs.util;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.supportfiles.core.SupportUtil;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class PatchUtil  implements ServerClassInterface
{
	/**
	 * Set only by serverClassFunction, so it stays null when run through main; each report step
	 * checks m_out first, then this, then falls back to standard error.
	 */
	private static Logger m_logger;
	/**
	 * Set only by main; when non-null, it takes priority over the logger in every reporting
	 * branch.
	 */
	private static PrintStream m_out;
	
	/**
	 * Maps each app tier id to its environment id; rebuilt from scratch on each getApptiersTech
	 * call.
	 */
	private HashMap<Integer, Integer> appEnvHash;
	/**
	 * Gates rewriting the text of manually updated queries; only main sets it to true.
	 */
	private boolean isPatch = false;
	
	/**
	 * Relative path, used both as the remote listing path for FilesHandler and as the local
	 * directory that new XML files are written into.
	 */
	private static final String UDR_XML_PATH = "products" + File.separator + "foresight" + File.separator + "etc" + File.separator + "reports" + File.separator +
		"udr" + File.separator + "storage";
	/**
	 * Built with forward slashes, unlike UDR_XML_PATH; local output paths append File.separator to
	 * it.
	 */
	private static final String UDR_XLS_PATH = "distribution/foresight/xls";
	
	/**
	 * Only reports whose generator is 'excel'; a report with several tier rows yields several
	 * rows, and getReportsTech keeps only the last one read.
	 */
	public static final String GET_UDR_TECH = "select FSRT_FSRP_ID, FSRT_INTE_CODE from PS_FSRT_REPORT_APP_TIERS, PS_FSRP_REPORTS where FSRT_FSRP_ID = FSRP_ID and FSRP_GENERATOR_NAME = 'excel'";
	/**
	 * Only the first row returned is used by getFSFPConnection.
	 */
	private static final String  GET_FSFP_SERVER = "SELECT INSM_NAME, INSM_PORT FROM PS_INLL_INSTALLATION, PS_INSM_SERVER_MACHINE WHERE "+
			"INLL_INIT_CODE = 'FP' AND INLL_INPR_CODE = 'FS' AND INLL_INSM_ID = INSM_ID";
	public static final String GET_APP_TECH = "select INAP_ID, INAP_INTE_CODE, INAP_INEN_ID from PS_INAP_APP_TIER";
	public static final String GET_ENV = "select INEN_ID from PS_INEN_ENVIRONMENT";
	/**
	 * Nineteen placeholders: positions 1 and 2 are bound per row in insertIntoSchedulingTable, and
	 * prepare fixes 3 through 19.
	 */
	public static final String INSERT_TO_SCHEDULED_TABLE = "insert into PS_FSRS_REPORT_SCHEDULING values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	
	/**
	 * args[0] picks the mode; with no argument, the exception is raised after m_out is opened, so
	 * its trace still lands in PatchUtil.out.
	 */
	public static void main(String[] args) 
	{
		PatchUtil patchUtil = new PatchUtil();
		patchUtil.isPatch = true;
		
		try
		{
			// Opened before the argument is read so that any failure is written to this file,
			// which is created or truncated in the working directory.
			m_out = new PrintStream(new File("PatchUtil.out"));
			
			String factoryType = args[0];
			
			patchUtil.patchPerform(factoryType);
			m_out.flush();
			m_out.close();
		}
		catch(Exception exp){
			if(m_out != null){
				exp.printStackTrace(m_out);
				m_out.close();
			}else{
				exp.printStackTrace();
			}
		}
	}
	
	@Override
	public void serverClassFunction(ServerClassDataInterface myData)
	throws Exception
	{
		// Reloaded on every call and stored in the static field, so later file and database steps
		// log through it.
		m_logger = LogService.loadLogger("com.sydalia.fp", null, "FS", "FP", null, null, false, null);
		
		try
		{
			// Read input xml sent by client
			EnhancedInputStream in0 = new EnhancedInputStream(myData.getInputStream());
			// The request body is read to its end, but the mode below is fixed to apptier-changes
			// whatever the client sent.
			in0.copyToNull();
			myData.getXml().getRootElement();
			//
			// Perform
			//
			patchPerform("apptier-changes");
			
			// Progress lines are written only when patchPerform returns normally; a
			// PssInternalException instead produces an error document, and other exceptions
			// propagate to the caller.
			PrintStream ps = new PrintStream(myData.getOutputStream());
			ps.println("+PROGRESS");
			ps.println("+100 100"); 
		}
		catch (PssInternalException exp)
		{
			Element errorElement = ExceptionHandler.logAndReturnXmlError(exp, m_logger);
			myData.putXml(new Document(errorElement));
		}
	}

	/**
	 * Compares the mode case-insensitively; any value other than the two known ones does nothing.
	 * Failures are reported through m_out, m_logger or standard error, then rethrown.
	 */
	public void patchPerform(String factoryType)
	throws Exception
	{	
        try
        {
        	if(factoryType.equalsIgnoreCase("copy-files")){
        		copyFilesFromXlsToReports();
        	}else if(factoryType.equalsIgnoreCase("apptier-changes")){
        		reportsChangeWithChangedApptierId();
        	}
        	
        }
        catch(Exception exp){
       	 if(m_out != null){
       		 exp.printStackTrace(m_out);
     	 }else{
     		if(m_logger != null){
     			m_logger.severe("-1", "Error while perform patch utility.",null,exp);
     		}else{
     			exp.printStackTrace();
     		}
     	}           
        	 throw exp;
        }
	
	}
	
	/**
	 * Lists the local xls directory through NameFilter and hands each matching file to
	 * FilesHandler.transferFile under the "foresight/reports/" target. A failed transfer is
	 * reported and the loop moves on to the next file.
	 */
	private void copyFilesFromXlsToReports()throws Exception
	{
			FilesHandler fHandler = null;
			File xlsDir = new File("distribution" + File.separator + "foresight" + File.separator + "xls" +File.separator);
			String [] xlsFilesNames = xlsDir.list(new NameFilter());			
		
			try
			{
				// A PssInternalException from the handler constructor aborts the whole copy before
				// any file is sent.
				fHandler = new FilesHandler();	
			}
			catch(PssInternalException exp){
				exp.printMessageStackTrace();
				throw exp;
			}
			
			for(int i = 0; i< xlsFilesNames.length; i++)
			{
				String fileName = xlsFilesNames[i];
				if(m_out != null){
					m_out.println("File path: " + fileName);
				}
				if(m_logger!=null){
					m_logger.info("-1", "File path:  " + fileName,null);
				}
				try
				{
					fHandler.transferFile(("distribution" + File.separator + "foresight" + File.separator + "xls" + File.separator + fileName), "foresight/reports/"+fileName);
				
					if(m_out!=null){
						m_out.println("File path: " +fileName);
					}
					if(m_logger!=null){
						m_logger.info("-1", "File path:  " + fileName,null);
					}
				}
				catch(Exception exp){
					if(m_out != null){
						m_out.println("Failed to transfer file." + exp.getMessage());
						exp.printStackTrace(m_out);
					}else if(m_logger != null){
						m_logger.severe("-1", "Failed to transfer file.", null, exp);
					}else{
						exp.printStackTrace();
					}
				}
			} 	
	}
	
	/**
	 * Runs the app tier patch on one pooled connection, which is returned in finally even on
	 * failure. XML and XLS files are rewritten before any scheduling row is inserted, so a failure
	 * while finding the server stops both.
	 */
	private void reportsChangeWithChangedApptierId() throws Exception
	{
		Connection con = null;
		
		try
		{
			con = PWUtil.getPWConnection();
			
			//get the uses technologies for each report
			HashMap<Integer, String> reportsTech = getReportsTech(con);
			
			// No excel reports means nothing is read further and no file or table is touched.
			if (reportsTech.isEmpty()) {
				ForesightLogger.log(ForesightLogger.CONFIG, "-1",
				"There are no reports to change.");
				return;
			}
			
			//get used technologies in apptier table
			HashMap<String, ArrayList<Integer>> apptierTech = getApptiersTech(con);
			
			//get environment ids in the PS_INEN_ENVIRONMENT table
			ArrayList<Integer> envList = getEnvList(con);
			
			//change the UDR xml files
			changeUdrFiles(reportsTech, apptierTech, envList, con);
			
			//insert the reports to UDR to the PS_FSRS_REPORT_SCHEDULING,
			//so they can run immediately.
			insertIntoSchedulingTable(reportsTech, apptierTech, envList, con);	
		}
		catch(Exception exp)
		{
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "-1", "The upgrade script is failed.");
			
			if (m_out != null) {
				m_out.println("The upgrade script is failed. "  + exp.getMessage());
				exp.printStackTrace(m_out);
			} else if (m_logger != null) {
				m_logger.severe("-1", "The upgrade script is failed.", null, exp);
			} else {
				exp.printStackTrace();
			}
			throw exp;
		}
		finally
		{
			if (con != null) {
				PWUtil.freePWConnection(con);
			}
		}
	}
	
	/**
	 * Returns report id to technology code for excel reports; duplicate report ids keep the last
	 * code read.
	 */
	private HashMap<Integer, String> getReportsTech(Connection con) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		HashMap<Integer, String> reportsTechHash = new HashMap<Integer, String>();
		
		try
		{
			pstmt = con.prepareStatement(GET_UDR_TECH);
		
			rset = pstmt.executeQuery();
					
			while (rset.next())
			{
				int reportid = rset.getInt(1);
						
				String techcode = rset.getString(2);

				reportsTechHash.put(reportid, techcode);
			}
		
			return reportsTechHash;
		}
		finally 
		{
			if (pstmt != null) {
				pstmt.close();
			}
		}
	} 
	
	/**
	 * Groups app tier ids by technology code in query order and records each tier's environment.
	 * For example, rows (5,"J",1) and (6,"J",2) give {"J":[5,6]} and appEnvHash {5:1, 6:2}.
	 */
	private HashMap<String, ArrayList<Integer>> getApptiersTech(Connection con) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		HashMap<String, ArrayList<Integer>> apptiersTechHash = new HashMap<String, ArrayList<Integer>>();
		
		try
		{
			pstmt = con.prepareStatement(GET_APP_TECH);
			
			rset = pstmt.executeQuery();
			
			appEnvHash = new HashMap<Integer, Integer>();
			
			while (rset.next())
			{
				int appid = rset.getInt(1);
				
				String techcode = rset.getString(2);
				
				int envid = rset.getInt(3);
				
				// Get-or-create of the list for this technology, so tiers sharing a code end up in
				// one list.
				ArrayList<Integer> apps = apptiersTechHash.get(techcode);
				
				if (apps == null)
				{					
					apps = new ArrayList<Integer>();
					
					apps.add(appid);
					
					apptiersTechHash.put(techcode, apps);
				}
				else 
				{	
					apps.add(appid);
				}
				
				appEnvHash.put(appid, envid);
			}
			
			return apptiersTechHash;
		}
		finally
		{
			if (pstmt != null){
				pstmt.close();
			}
		}
	}
	
	/**
	 * Returns every environment id in query order; used as the target list for reports whose
	 * technology is "ALL".
	 */
	private ArrayList<Integer> getEnvList(Connection con) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		ArrayList<Integer> envs = new ArrayList<Integer>();
		
		try
		{
			pstmt = con.prepareStatement(GET_ENV);
			
			rset = pstmt.executeQuery();
			
			while (rset.next())
			{
				int envid = rset.getInt(1);				
				
				envs.add(envid);
			}			
			
			return envs;
		}
		finally
		{
			if (pstmt != null){
				pstmt.close();
			}
		}
	}
	
	/**
	 * Inserts one scheduling row per target of each report. Column 1 is the report id. Column 2 is
	 * an environment id for "ALL" reports and an app tier id otherwise. Columns 3 to 19 keep the
	 * values bound once by prepare, since a PreparedStatement retains parameters between
	 * executions.
	 */
	private void insertIntoSchedulingTable(HashMap<Integer, String> reportsTech, HashMap<String,ArrayList<Integer>> apptierTech, ArrayList<Integer> envList, Connection con) throws Exception
	{
		PreparedStatement pstmt = null;
		
		try
		{
			pstmt = con.prepareStatement(INSERT_TO_SCHEDULED_TABLE);
			
			// Must run before the loop; only positions 1 and 2 are rebound afterwards.
			prepare(pstmt);
			
			Iterator<Integer> itor = reportsTech.keySet().iterator();
			Integer reportId;
			String reportTech;
			
			while(itor.hasNext())
			{
				reportId = itor.next();
				reportTech = reportsTech.get(reportId);
				
				pstmt.setInt(1, reportId);
				
				// A report whose technology has no apptiers gets an empty list, and no apptier
				// rows are inserted for it.
				if (reportTech.equals("ALL"))
				{
					for (int i=0; i<envList.size(); i++)
					{
						Integer envId = envList.get(i);
						
						pstmt.setInt(2, envId);
						
						try
						{							
							// An SQLException here is swallowed per row, so one duplicate does not
							// stop the remaining inserts; any other exception is reported and
							// rethrown below.
							pstmt.executeUpdate();							
						}
						catch(SQLException exp)
						{
							//the row may already exist
						}
					}
				}
				else
				{					
					ArrayList<Integer> appList = apptierTech.containsKey(reportTech) ? apptierTech.get(reportTech) : new ArrayList<Integer>();
					
					for(int i=0; i<appList.size(); i++)
					{
						Integer appId = appList.get(i);
						
						pstmt.setInt(2,appId);
						
						try
						{							
							pstmt.executeUpdate();							
						}
						catch(SQLException exp)
						{
							//the row may already exist
						}
					}
				}
			}
		}
		catch(Exception exp){
			if(m_out != null){
				m_out.println("Failed to insert the reports to the scheduling table. " + exp.getMessage());
				exp.printStackTrace(m_out);
			}else if(m_logger != null){
				m_logger.severe("-1", "Failed to insert the reports to the scheduling table.", null, exp);
			}else{
				exp.printStackTrace();
			}
			throw exp;
		}		
		finally
		{
			if (pstmt != null){
				pstmt.close();
			}
		}	
	}
	
	/**
	 * Binds the constant columns 3 to 19: null timestamps through PWUtil for 3, 4 and 19, a null
	 * DATE for 10, and fixed strings and zeros for the rest.
	 */
	private void prepare(PreparedStatement pstmt) throws Exception
	{
		PWUtil.setTimestamp(pstmt, 3, null);
        PWUtil.setTimestamp(pstmt, 4, null);
        
        pstmt.setInt(5, 0);
        pstmt.setString(6, "");
        pstmt.setString(7, "F");
        pstmt.setString(8, "WAITING");
        pstmt.setString(9, "F");
        pstmt.setNull(10, java.sql.Types.DATE);
        pstmt.setString(11, "F");
        pstmt.setInt(12, 0);
        pstmt.setInt(13, 0);
        pstmt.setInt(14, 0);
        pstmt.setInt(15, 0);
        pstmt.setInt(16, 0);
        pstmt.setInt(17, 0);
        pstmt.setInt(18, 0);
        
        PWUtil.setTimestamp(pstmt, 19, null);
	}
	
	/**
	 * Lists the stored UDR XML files on the server found by getFSFPConnection. Each file name has
	 * the form <id>_<reportId>.xml. A file whose id is already a current target is left alone.
	 * Otherwise its queries are adjusted and one copy is written per target as
	 * <target>_<reportId>.xml. After all XML files, the same targets are applied to the XLS files.
	 */
	private void changeUdrFiles(HashMap<Integer, String> reportsTech, HashMap<String,ArrayList<Integer>> apptierTech, ArrayList<Integer> envList, Connection con) throws Exception
	{
		DbServer dbServer = getFSFPConnection(con);
		
		if(m_out != null)
			m_out.println("Foresight FP Server: "+dbServer.getFullName());
		
		if(m_logger != null)
			m_logger.info("-1", "Foresight FP Server: "+dbServer.getFullName(), null);
		
		FilesHandler filesHandler = new FilesHandler(dbServer);
		HashSet<String> xmlFiles = filesHandler.getAllFilesList(UDR_XML_PATH);
		
		String curFileName = "";
		Iterator<String> itor = xmlFiles.iterator();
		FileOutputStream out = null;
		XMLOutputter xmlout = new XMLOutputter();
		
		while (itor.hasNext())
		{
			try{
			
				curFileName = itor.next(); //will get all the xml files in the folder.
				// Slashes are normalised so the lastIndexOf(File.separator) below finds where the
				// bare file name starts.
				curFileName = curFileName.replace("/", File.separator);
				
				if(m_out != null){
					m_out.println("Current xml file name: " + curFileName);
				}
				if(m_logger != null){
					m_logger.info("-1", "Current xml file name: "+curFileName, null);
				}
				
				int reportIdIndex = curFileName.lastIndexOf("_");
				int suffixIndex = curFileName.lastIndexOf(".");
				int apptierIdIndex = curFileName.lastIndexOf(File.separator);
				
				// For ".../12_345.xml", reportIdIndex marks the last "_", so reportId is 345 and
				// apptierId is 12. A name that does not parse, or a report id missing from
				// reportsTech, throws into the per-file catch, and the next file is processed.
				Integer reportId = Integer.valueOf(curFileName.substring(reportIdIndex + 1, suffixIndex));
				Integer apptierId = Integer.valueOf(curFileName.substring(apptierIdIndex + 1, reportIdIndex));
				String reportTech = reportsTech.get(reportId);
				ArrayList<Integer> appList = apptierTech.get(reportTech);
				
				if(m_out != null){
					m_out.println("Report technology: "+reportTech);
				}
				if(m_logger != null){
					m_logger.info("-1", "Report technology: " +reportTech, null);
				}
				
				// The file's leading id is compared with environment ids for "ALL" reports and
				// with app tier ids otherwise; a match means it already belongs to a current
				// target and is skipped.
				if (reportTech.equals("ALL")) {
					if (envList.contains(apptierId)){
						continue;
					}
				} else {
					if (appList.contains(apptierId)){
						continue;
					}
				}
			
				String newXmlFileName = null;
				Document curFileDoc = new XmlBuilder(filesHandler.getFileInputStream(curFileName)).getDocument();
				Element reportElem = curFileDoc.getRootElement();
				
				List<Element> subreportList = XmlUtility.getChildren(reportElem, "subreport");
			
				//rename the query part
				for (Iterator<Element> it = subreportList.iterator(); it.hasNext();)
				{
					Element subreportElm = it.next();
					
					//a manually updated query is patched,
					//otherwise it is moved to an old-query node
					Element queryElem = subreportElm.getChild("query");
					if (queryElem != null)
					{
						String manual = queryElem.getAttributeValue("updated_manually");
						
						// A query counts as manually updated when updated_manually is present and
						// not "false".
						if (!(manual == null || manual.equals("false")))
						{
							if(isPatch){
								//update the query
								String queryText = queryElem.getText();
								
								// Adds PS_INII_INSTANCE_APPTIER after PS_INCE_INSTANCE in the FROM
								// list and swaps the join condition; only text with exactly this
								// spacing is matched.
								queryText = queryText.replaceAll("PS_INCE_INSTANCE,", "PS_INCE_INSTANCE, PS_INII_INSTANCE_APPTIER, ");
								queryText = queryText.replaceAll("INCE_INAP_ID=INAP_ID AND INAP_INEN_ID=INEN_ID", "INII_INAP_ID = INAP_ID AND INII_INCE_ID = INCE_ID AND INAP_INEN_ID=INEN_ID");
								
								queryElem.setText(queryText);
							}
							
							// Manual queries stay in place, so the target loops below can still
							// set their environment id.
							continue;
						}
												
						// A generated query's text is kept in an old-query element appended to the
						// subreport, and the query itself is removed, so the target loops below
						// skip this subreport.
						Element oldQueryElem = new Element("old-query");
						oldQueryElem.setText(queryElem.getText());
						subreportElm.addContent(oldQueryElem);
						subreportElm.removeChild("query");
					}
				}
				
				//add the report for each env or apptier
				if (reportTech.equals("ALL"))
				{
					for (int i=0; i<envList.size(); i++)
					{
						Integer envId = envList.get(i);
						
						if(m_out != null){
							m_out.println("Create the report for the Environment: " + envId);				
						}
						if(m_logger != null){
							m_logger.info("-1", "Create the report for the Environment: " + envId, null);
						}
						
						// reportElem is shared across targets and changed in place, so each pass
						// overwrites the INEN_ID values written by the previous environment.
						List<Element> subrepList = XmlUtility.getChildren(reportElem, "subreport");
						
						//set the environment id in the manually updated queries
						for (Iterator<Element> itr = subrepList.iterator(); itr.hasNext();)
						{
							Element subreportElm = itr.next();
							
							Element queryElem = subreportElm.getChild("query");
							if (queryElem != null)
							{
								String manual = queryElem.getAttributeValue("updated_manually");
								
								if (manual == null || manual.equals("false"))
								{
									continue;
								}
								
								if(isPatch){
									//update the query
									String queryText = queryElem.getText();
									
									int fromIndex;
									// Replaces the token after each "INEN_ID = " (10 chars) up to
									// the next space; "INEN_ID = 4 AND" with env 9 gives "INEN_ID
									// = 9 AND". A value with no following space runs to the end
									// of the query.
									for (int inenIndex = queryText.indexOf("INEN_ID = "); inenIndex > -1; inenIndex = queryText.indexOf("INEN_ID = ", fromIndex))
									{
										String inenValueStart = queryText.substring(inenIndex+10);
										int blankIndex = inenValueStart.indexOf(" ") < 0 ? inenValueStart.length() : inenValueStart.indexOf(" ");
										String inenValue = inenValueStart.substring(0, blankIndex);
										int inenValueLength = inenValue.length();
										
										queryText = queryText.substring(0, inenIndex+10) + envId + queryText.substring(inenIndex+10+inenValueLength);
										// The next search starts past the token just replaced, so
										// the same occurrence is not matched again.
										fromIndex = inenIndex+10+inenValueLength;
									}
									
									queryElem.setText(queryText);
								}
							}
						}					
						
						newXmlFileName = envId+"_"+reportId+".xml";
					
						// Written to the local working directory rather than through filesHandler;
						// an existing file of the same name is overwritten.
						out = new FileOutputStream(UDR_XML_PATH + File.separator+newXmlFileName);
						xmlout.output(reportElem, out);				
						out.close();
					}
				}
				else
				{
					for(int i=0; i<appList.size(); i++)
					{
						Integer appId = appList.get(i);
						
						if(m_out != null){
							m_out.println("Create the report for the Apptier: "+ appId);
						}
						if(m_logger!= null){
							m_logger.info("-1", "Create the report for the Apptier: " +appId, null);
						}
						
						// Every id in appList was also put into appEnvHash by getApptiersTech, so
						// this lookup finds the tier's environment.
						Integer envInteger = appEnvHash.get(appId);
						
						List<Element> subrepList = XmlUtility.getChildren(reportElem, "subreport");
						
						//set the environment id in the manually updated queries
						for (Iterator<Element> itr = subrepList.iterator(); itr.hasNext();)
						{							
							Element subreportElm = itr.next();
							
							Element queryElem = subreportElm.getChild("query");
							if (queryElem != null)
							{
								String manual = queryElem.getAttributeValue("updated_manually");
								
								if (manual == null || manual.equals("false"))
								{
									continue;
								}
								
								if(isPatch){
									//update the query
									String queryText = queryElem.getText();
									
									int fromIndex;
									for (int inenIndex = queryText.indexOf("INEN_ID = "); inenIndex > -1; inenIndex = queryText.indexOf("INEN_ID = ", fromIndex))
									{
										String inenValueStart = queryText.substring(inenIndex+10);
										int blankIndex = inenValueStart.indexOf(" ") < 0 ? inenValueStart.length() : inenValueStart.indexOf(" ");
										String inenValue = inenValueStart.substring(0, blankIndex);
										int inenValueLength = inenValue.length();
										
										// Same rewrite as the environment branch, but the value is
										// the environment of this app tier.
										queryText = queryText.substring(0, inenIndex+10) + envInteger + queryText.substring(inenIndex+10+inenValueLength);
										fromIndex = inenIndex+10+inenValueLength;
									}
									
									queryElem.setText(queryText);
								}
							}
						}					
						
						newXmlFileName = appId+"_"+reportId+".xml";
						
						out = new FileOutputStream(UDR_XML_PATH + File.separator+newXmlFileName);
						xmlout.output(reportElem, out);				
						out.close();
					}
				}
				
	      }
	      catch(Exception exp)
	      {
	    	  // Per-file failures are reported and swallowed, so one bad file does not stop the
	    	  // rest or the XLS step.
	    	  if(m_out != null){
	    		  m_out.println("The report: " +curFileName +" failed to be replaced. " + exp.getMessage());
	    		  exp.printStackTrace(m_out);
		     }else if(m_logger != null){
		    	 m_logger.severe("-1", "The report: "+curFileName+ " failed to be replaced. ", null, exp);
		     }else{
		 		exp.printStackTrace();
		 	}
	      }
		}
		
		if (out != null)
		{
			out.close();
		}
		
		// Reuses the server-bound filesHandler and the same maps, so XLS copies get the same
		// targets as the XML copies.
		changeXlsFiles(reportsTech, apptierTech, envList, filesHandler);
	}

	/**
	 * Reads the first server row and loads a DbServer by its name and port. No row throws, which
	 * aborts changeUdrFiles before any file is touched.
	 */
	private DbServer getFSFPConnection(Connection con) throws Exception{
		Statement stmt = null;
		ResultSet rset = null;
		String fsfpServerName=null;
		DbServer dbServer =null;
		
		try{
			stmt = con.createStatement();
			rset = stmt.executeQuery(GET_FSFP_SERVER);
			
			if (rset.next()){
				fsfpServerName=rset.getString("INSM_NAME");
				int fsfpServerPort = rset.getInt("INSM_PORT");
				
				dbServer = DbServer.loadByFullNameAndPort(fsfpServerName, fsfpServerPort, false, true);
				ForesightLogger.log(ForesightLogger.DEBUG, "2520238",
						"Foresight focal point information: " +
						"Server name="+fsfpServerName+", port= "+fsfpServerPort,
						new Object[]{fsfpServerName, ""+fsfpServerPort});
				
				return dbServer;
			}
			else{
				throw new Exception("Can't get foresihgt focal point server name");
			}
		}
		finally{
			if (stmt != null) {
				stmt.close();			
			}
		}
	}
	
	/**
	 * Applies the XML naming and skip rules to the stored XLS files. Each needed target gets a
	 * byte copy written locally as <target>_<reportId>.xls, which is then transferred under
	 * "foresight/xls/". For "udr/xls/7_345.xls" with technology tiers [5,6], it writes 5_345.xls
	 * and 6_345.xls.
	 */
	private void changeXlsFiles(HashMap<Integer, String> reportsTech, HashMap<String,ArrayList<Integer>> apptierTech, ArrayList<Integer> envList, FilesHandler filesHandler) throws Exception
	{
		HashSet<String> xlsFiles = filesHandler.getAllFilesList(UDR_XLS_PATH);
		
		String curFileName = "";
		Iterator<String> itor = xlsFiles.iterator();
		FileOutputStream out = null;
		InputStream in = null;
		
		while (itor.hasNext())
		{
			try
			{    
				curFileName = itor.next(); //will get all the xls files in the folder.
	            // curFileName keeps its original slashes for reading from the server; only this
	            // converted copy is used to parse the ids.
	            String changedFileName = curFileName.replace("/", File.separator);
				
				if(m_out != null){
					m_out.println("Current xls file name: " + curFileName);
				}
				if(m_logger != null){
					m_logger.info("-1", "Current xls file name: "+curFileName, null);
				}
				
				int reportIdIndex = changedFileName.lastIndexOf("_");
				int suffixIndex = changedFileName.lastIndexOf(".");
				int apptierIdIndex = changedFileName.lastIndexOf(File.separator);
				
				Integer reportId = Integer.valueOf(changedFileName.substring(reportIdIndex + 1, suffixIndex));
				Integer apptierId = Integer.valueOf(changedFileName.substring(apptierIdIndex + 1, reportIdIndex));
				String reportTech = reportsTech.get(reportId);
				ArrayList<Integer> appList = apptierTech.get(reportTech);
				
				if(m_out != null){
					m_out.println("Report technology: "+reportTech);
				}
				if(m_logger != null){
					m_logger.info("-1", "Report technology: " +reportTech, null);
				}
				
				if (reportTech.equals("ALL")) {
					if (envList.contains(apptierId)){
						continue;
					}
				} else {
					if (appList.contains(apptierId)){
						continue;
					}
				}
			
				String newXlsFileName = null;
				FilesHandler inFilesHandler = new FilesHandler();
				// Makes sure the local output directory exists before any FileOutputStream is
				// opened in it; repeated for each file.
				inFilesHandler.createDirectory(UDR_XLS_PATH);
				
				if (reportTech.equals("ALL"))
				{
					for (int i=0; i<envList.size(); i++)
					{
						in = filesHandler.getFileInputStream(curFileName);
						
						Integer envId = envList.get(i);
						
						newXlsFileName = envId+"_"+reportId+".xls";
					
						out = new FileOutputStream(UDR_XLS_PATH + File.separator + newXlsFileName);
						SupportUtil.copyStream(out, in,true,true);
						
						// The local copy is sent with a forward-slash path, built independently of
						// the File.separator path used to write it.
						inFilesHandler.transferFile(UDR_XLS_PATH+"/"+newXlsFileName, "foresight/xls/"+newXlsFileName);
					}
				}
				else
				{
					for(int i=0; i<appList.size(); i++)
					{
						in = filesHandler.getFileInputStream(curFileName);
						
						Integer appId = appList.get(i);
						
						newXlsFileName = appId+"_"+reportId+".xls";
						
						out = new FileOutputStream(UDR_XLS_PATH + File.separator+newXlsFileName);
						SupportUtil.copyStream(out, in,true,true);
						
						inFilesHandler.transferFile(UDR_XLS_PATH+"/"+newXlsFileName, "foresight/xls/"+newXlsFileName);
					}
				}
				
		    }
		    catch(Exception exp)
		    {
		    	 if(m_out != null){
		    		 m_out.println("The report: " +curFileName +" failed to be replaced. " + exp.getMessage());
		    		 exp.printStackTrace(m_out);
			     }else if(m_logger != null){
			    	 m_logger.severe("-1", "The report: "+curFileName+ " failed to be replaced. ", null, exp);
			     }else{
			 		exp.printStackTrace();
			 	}
		    }
						
		}
			
		if (out != null)
		{
			out.close();
		}
	}
	
	/**
	 * Accepts names ending in ".xls", case-sensitively, in any directory; an inner class, so it
	 * needs a PatchUtil instance, which copyFilesFromXlsToReports provides.
	 */
	public class NameFilter implements FilenameFilter{
       @Override
       public boolean accept(File dir, String name){
        	if(name.endsWith(".xls"))
        		return true;
        	else
        		return false;
		 }
	}
}
