/*
 * Reloads exported .dat files through LoadHandler and keeps each file's outcome in an XML control
 * document. main runs this object's run method on a new thread inside a logging thread group. run
 * sets the logger, starts listeners, calls runImportHandler once, and exits the JVM with 0, or
 * with -1 on any exception. For each table marked export ok, runImportHandler lists that table's
 * files under the configured path. It loads every file that has no record or whose record is not
 * marked import ok, derives a status with checkLoadStatus, and rewrites the control file with save
 * after each load.
 */
package com.sydalia.pw.reload;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.loader.LoadHandler;
import com.sydalia.shared.unloader.QueriesBuilder;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.files.TokFileList;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Extends Thread, but main starts it as the Runnable of a separate Thread, so run executes in the
 * LogThreadGroupExtension group rather than on this object's own thread.
 */
public class ImportHandler extends Thread {

	/* Finals tags of XML files */
	public static final String VALUE = "value";
	/**
	 * These are element and attribute names of the reload control document and the status values
	 * stored in it. OK is the only export status that leads to loading. IMPOK and IMPFAILED are
	 * the only values checkLoadStatus returns and the only ones written into import-status
	 * records.
	 */
	public static final String EXPSTATUS = "export-status";
	public static final String FAILED = "export failed";
	public static final String OK = "export ok";
	public static final String IMPOK = "import ok";
	public static final String IMPSTATUS = "import-status";
	public static final String IMPFAILED = "import failed";
	public static final String IMPFILE = "file";
	public static final String TABLE = "table";
	public static final String TABLES = "tables";
	public static final String NAME = "name";
	public static final String PW = "PW";
	public static final String PATH="PATH";

	/**
	 * This is a relative path, resolved against the working directory; if no file exists there,
	 * runImportHandler loads nothing.
	 */
	private static final String FILE = "products//pw//etc//reload_control.xml";

	/****** variables *****/
	QueriesBuilder qb = new QueriesBuilder("pw");
	/**
	 * Stays null until run loads it, and runImportHandler and checkLoadStatus log on every call,
	 * so run must be entered first.
	 */
	private Logger logger = null;
	Connection con = null;
	ConnectionManager cm = null;
	/**
	 * The control document and its file are kept in fields so that every save after a load
	 * rewrites the same file with all status changes made so far.
	 */
	Document m_doc = null;
	File m_file = null;

	static String reCreateTables="no";
	
	public static void main(String args[]){
		 try{
			ImportHandler imp = new ImportHandler ();  
		 	String productLogFile = "pw.reload";
			// main returns right after start; the new thread keeps the JVM running until run calls
			// System.exit.
			ThreadGroup pssThreadGroup = new LogThreadGroupExtension(productLogFile, "PW", "FP", null, null);
			(new Thread(pssThreadGroup, imp)).start();
			
		 }catch (Exception e ){
			e.printStackTrace();
			System.exit(-1);			
	    }	
	}
	
	/****** methods ******/
	public synchronized void runImportHandler () throws Exception {
		Element root= null;
		Element e = null;
		Element fileE = null;
		String expTableName = null;
		PipedOutputStream pop = null;
		InputStream is = null;
		String loadStatus = null;
		boolean doneImport = false;
		boolean fileExist= false;
		String fileName=null;
		String inPutFilePath = null;
		try {
			cm=ConnectionManager.getInstance();
			con=cm.getConnection("pw");
			con.setAutoCommit(false);
			// taking all export tables from the reload control file.
			logger.info("2000055", null, null);
			// we create a reference to the reload control file:
			m_file = new  File(FILE);
			// if there are elements to process:
			if (m_file.exists()) {
				m_doc = new XmlBuilder(m_file).getDocument();
				root = m_doc.getRootElement();
				// This is the base directory for data files, joined to each file name by plain
				// concatenation, so it needs its trailing separator. The joined string is also
				// what file records store and are matched against.
				inPutFilePath = root.getChild(PATH).getAttribute(VALUE).getValue(); 
				List<Element> expTablesList = XmlUtility.getChildren(m_doc.getRootElement(),TABLE);
				for ( int counter1 = 0; counter1 < expTablesList.size(); counter1 ++){
					// Reset for each table, and both flags are reset again when file records are
					// scanned, so they carry the state of the latest file scanned.
					doneImport = false;
					//taking the element from list:
					e = expTablesList.get(counter1);
					// getting the name of table:
					expTableName = e.getAttribute(NAME).getValue();
					// if the Element export status is OK:
					if(e.getChild(EXPSTATUS).getAttribute(VALUE).getValue().equals(OK)){
						// Files are looked up by the lower-cased table name and the .dat suffix,
						// so a table named ORDERS is searched with orders and .dat.
						String expN=EnhancedString.lower(expTableName);
						TokFileList tfl = new TokFileList (inPutFilePath, expN, ".dat" );
						File[] fileList = tfl.fileList();
						logger.info("2000083", null, null);

						for( int count = 0; ( fileList != null && count < fileList.length); count ++) {
							if (e.getChild(IMPFILE) != null){
								List<Element> impFileList = XmlUtility.getChildren(e,IMPFILE);
								fileExist=false;
								doneImport=false;
								// Every record whose name matches the file is examined. A matching
								// record marked import ok stops the scan. A matching record with
								// any other status triggers a reload and an in-place status
								// update, after which the scan goes on.
								for(int fileCount=0; fileCount<impFileList.size(); fileCount++){
									fileE = impFileList.get(fileCount);
									fileName = fileE.getAttribute(NAME).getValue();            
									// With path /data/ and file orders1.dat, the record name must
									// be exactly /data/orders1.dat.
									if (fileName.equals(inPutFilePath +  fileList[count].getName())){
										logger.info("2000084", null, new Object[]{expTableName});
										fileExist=true;
										// Checking the status of the file:					
										if (fileE.getChild(IMPSTATUS).getAttribute(VALUE).getValue().equals(IMPOK)) {
											break;
										}
										//else: (the import of the file failed)
										else {
											logger.log(Level.SEVERE, "2000085", null, new Object[]{inPutFilePath +  fileList[count].getName()});
			
											// LoadHandler gets the output end of the pipe; closing
											// it marks end of stream so checkLoadStatus can parse
											// the complete reply from the input end.
											pop = new PipedOutputStream ();
											is = new PipedInputStream (pop);
											new LoadHandler(inPutFilePath +  fileList[count].getName(),pop, true);
											pop.close();
			
											loadStatus = checkLoadStatus(is);
											if (loadStatus.equals(IMPFAILED)) {
												logger.log(Level.SEVERE, "2000056", null, new Object[]{inPutFilePath +  fileList[count].getName()});
											}
											// The record is updated and the whole document saved
											// at once, so statuses of files already processed stay
											// on disk if a later load throws.
											updateStatusImpFile(fileE,loadStatus,inPutFilePath +  fileList[count].getName());
											save(m_file,m_doc);
											doneImport=true;
										}
									}
								}
								// A file with no record yet is loaded and then gets a new record.
								if (!doneImport && !fileExist){
									logger.log(Level.SEVERE, "2000085", null, new Object[]{inPutFilePath +  fileList[count].getName()});
		
									pop = new PipedOutputStream ();
									is = new PipedInputStream (pop);
			
									new LoadHandler(inPutFilePath +  fileList[count].getName(),pop, true);
									pop.close();
			
									loadStatus = checkLoadStatus(is);
				
									if (loadStatus.equals(IMPFAILED)) {
										logger.log(Level.SEVERE, "2000056", null, new Object[]{inPutFilePath +  fileList[count].getName()});
									}
									// The new record stores whatever status came back, so a failed
									// file goes through the update branch above on the next run
									// and is loaded again.
									addImpFile(e,loadStatus,inPutFilePath +  fileList[count].getName());
									save(m_file,m_doc);
									
								}           
							}
										
							//no imported files recorded for this table yet
							else{          	
								logger.log(Level.SEVERE, "2000085", null, new Object[]{inPutFilePath +  fileList[count].getName()});
			
								pop = new PipedOutputStream ();
								is = new PipedInputStream (pop);
								new LoadHandler(inPutFilePath +  fileList[count].getName(),pop, true);
								pop.close();
			
								loadStatus = checkLoadStatus(is);
			
								if (loadStatus.equals(IMPFAILED)) {
									logger.log(Level.SEVERE, "2000056", null, new Object[]{inPutFilePath +  fileList[count].getName()});
								}	
								// Once this first file record exists, later files of this table
								// take the record-scanning branch.
								addImpFile(e,loadStatus,inPutFilePath +  fileList[count].getName());
								save(m_file,m_doc);	
							 }
				       } 
				    } 
				}
			}
			else {
				logger.fine("No file ziped_files.xml in the path :" + inPutFilePath +" - nothing to import");
			}
			cm.freeConnection("pw", con);
			logger.info("2000057", null, null);
		} catch (Exception ex){
			// The connection is freed before the exception is logged and rethrown, so run can
			// still exit the JVM with -1.
			ex.printStackTrace();
			cm.freeConnection("pw", con);
			logger.log(Level.SEVERE,"2000058", null, null, ex);
			throw ex;
		}
	}
	
	/** Insert a new file that added to files list ***/
	public void addImpFile(Element e, String newStatus, String fileName) throws Exception{
		// Appends a file element named after the file, holding an import-status child with the new
		// status, to the table element. The change reaches disk only when save is called
		// afterwards.
		try{
			// build a new status xml element:
			Element tabXml = new Element (IMPFILE);
			tabXml.setAttribute(NAME,fileName);
			Element status = new Element (IMPSTATUS);
			status.setAttribute(VALUE, newStatus);
			tabXml.addContent(status);
			e.addContent(tabXml);
		}catch(Exception ex){
			logger.log(Level.SEVERE, "2000059", null, new Object[]{fileName}, ex);
			throw ex;
		}
	}

	/**** update status of imported file track ******/
	public void updateStatusImpFile(Element e,String newStatus,String fileName) throws Exception {
		try{
			e.getChild(IMPSTATUS).getAttribute(VALUE).setValue(newStatus);
		}
		catch (Exception ex){
			logger.log(Level.SEVERE,"2000060", null, new Object[]{fileName,newStatus}, ex);
			throw ex;
		}
	}

	/**** write the document to the given file ******/
	public void save (File file, Document doc) throws Exception {
		// Overwrites the file with the whole document on each call.
		try {
			XMLOutputter outputter = new XMLOutputter();
			FileWriter writer = new FileWriter(file);
			outputter.output(doc, writer);
			writer.close();
		}catch(Exception e){
			logger.log(Level.SEVERE,"2000061", null, new Object[]{file}, e);
			throw e;
		}
	}
	
	/**** check the status of the load ****/
	public String checkLoadStatus(InputStream is) {
		// Maps the loader's XML reply to IMPOK only when both the top-level error code and the
		// rowset's error code are 0. For example, a reply with top code 0 and rowset code 7 logs
		// the rowset's descriptions and returns IMPFAILED. A missing element, a non-numeric code
		// or an unparsable reply raises an exception that is logged and also yields IMPFAILED, so
		// callers never get an exception.
		try {
			SAXBuilder builder = new SAXBuilder();
			Document returnedDoc = builder.build(is);
			logger.fine("Result from load: " + new XMLOutputter().outputString(returnedDoc));
			Element root = returnedDoc.getRootElement();
			Element temp = root.getChild("error");
			int code = Integer.parseInt(temp.getChild("code").getText());
			if (code != 0) {
				logger.log(Level.SEVERE,"2000062", null, new Object[]{
						temp.getChild("description").getText(),
						temp.getChild("external-description").getText()}
				);
				return IMPFAILED;
			}
			else {
				root = root.getChild("rowset");
				temp = root.getChild("error");
				code = Integer.parseInt(temp.getChild("code").getText());
				if (code == 0) {
					return IMPOK;
				}
				else  {
					logger.log(Level.SEVERE,"2000062", null, new Object[]{
							temp.getChild("description").getText(),
							temp.getChild("external-description").getText()}
					);
					return IMPFAILED;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,"2000063", null, null , e);
			return IMPFAILED;
		}
	}



	public void run() {
	    try{
   			// set the logger  
	    	logger = LogService.loadLogger("com.sydalia.pw.reload", null, "PW", "FP", null, null, false, null);
			// PreciseServer listeners for PW start before the import; the System.exit calls below
			// end them along with the rest of the process.
			PreciseServer ps = new PreciseServer("PW");
			ps.startListeners();
			runImportHandler();
		    System.exit(0);
		 } catch (Exception e ){
			e.printStackTrace();
			System.exit(-1);			
		 }
	}
}
