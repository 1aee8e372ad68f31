package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.DbDataRepository;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.dataloader.parsers.BinaryDataInputStream;
import com.sydalia.sap.dataloader.parsers.BinaryDataTranslator;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * SystemDimsLoad
 * This class loads the records from the ABAP tables/files pertaining to the 
 * Transaction and Application dimension tables.  New records are added to the
 * appropriate tables and statistics are requested for the transaction dimension
 * table.  Basically the <i>dim</i> files are processed.
 */
public class SystemDimsLoad extends AbstractStep
{
	// instance fields
	private static final int COMMIT_AMMOUNT = 10000;
	/**
	 * Created per run in createConnection and released and nulled at the end of loadFiles, so it
	 * is only non-null while loadFiles runs.
	 */
	ConnectionManager m_CManager = null;			// the connection manager
	Connection m_dbConn = null;								// the database connection
	DbDataRepository m_tranDim = null;				// the Transaction Diminsion repository
	DbDataRepository m_appDim = null;					// the Application Diminsion repository
	private String m_taFileName = null;				// the TA (Transaction File) name
	private String m_paFileName = null;				// the PA (Program File) name
	private BinaryDataInputStream m_taFile = null;	// the TA file
	private BinaryDataInputStream m_paFile = null;	// the PA file
	private BinaryDataTranslator m_Trans = new BinaryDataTranslator();
	private int m_taRecs = 0;		// count of TA records
	private int m_paRecs = 0;		// count of PA records
	private long m_Instance = 0;	// SAP Instance number
	private int m_tranKey = 0;		// start of transaction keys
	private int m_applKey = 0;		// start of app keys
	// SQL to insert into the transaction dimension
	private static String SQL_TRAN_DIM = 
		"insert into PW_SPTD_TRAN_DIM values(?,?,?,?,?,?,NULL,NULL,NULL,NULL,NULL,{pss getdate()},{pss getdate()},{pss getdate()},'F')";
	// SQL to insert into the application dimension
	private static String SQL_APP_DIM = 
		"insert into PW_SPAD_APPLICATION_DIM values(?,?,?,{pss getdate()},'F')";
	
/**
 * Initizles the class at start-up.  The database repositories are created from
 * the configuration, and the pool type and version are used to parse the pres sql.
 */
@Override
public void init(com.sydalia.api.sharedutil.configuration.Conf conf)
{
	// Both repositories are reloaded after every doStep, so they see the rows this step inserted.
	super.init(conf);
	// create the database repositories for the tran dim and app dim tables
	m_tranDim =
		(DbDataRepository) InstanceFactory.newInstance(
			conf.getConf(
				"tran-repository"));
	m_appDim =
		(DbDataRepository) InstanceFactory.newInstance(
			conf.getConf(
				"appl-repository"));
	try	{
		// parse the typeless SQL
		ConnectionManager cm = ConnectionManager.getInstance();
		// Both statement templates are rewritten for the "pw" pool's database type and version.
		// The fields are static, so after init every instance shares the substituted text.
		String poolType = cm.getPoolType("pw");
		String poolVer = cm.getPoolVersion("pw");
		SyntaxParser sp = new SyntaxParser();
		SQL_TRAN_DIM = sp.substitutePresCommands(SQL_TRAN_DIM, poolType, poolVer);
		SQL_APP_DIM = sp.substitutePresCommands(SQL_APP_DIM, poolType, poolVer);
		sp = null;
		cm.release();
		cm = null;
	}
	catch(Exception e)	{
		// On failure the templates keep their unsubstituted {pss ...} commands and the step still
		// continues.
		Logger.trace(Logger.SEVERE,e,null);
	}
}


/**
 * Runs in a fixed order: load the files, pass the record on, compute statistics, then reload the
 * repositories. loadFiles logs its own errors rather than throwing, so a failed load still reaches
 * the later steps.
 */
public StepStatus doStep
(
	Record record,
	Collection<Record> recordList
)
throws StepException 
{	
	// load the files that were retrieved from the ABAP side
	loadFiles(record);

	// pass the record onto the next step
	recordList.add(record);

	// compute statistics on the Transaction Diminsion table
	CalculateDimStatistics();
	
	// reload the repositories so that they reflect the newly loaded rows
	try {
		m_tranDim.reload();
		m_appDim.reload();
	}
	catch(DataRepositoryException drex){
		// Repository failures surface as a runtime exception, not as a StepException.
		throw new DataLoaderRTException(drex);
	}

	return StepStatus.OK;
}

/**
 * loadFiles - loads the Transaction Dimension and Application Dimension databases
 * with information that is contained in SAP.  The file names are extracted from the
 * record, and the number of records in each file is read from the file header.
 * The files are deleted once processed.  It's important to note that since we are
 * loading all the Transactions and Applications, we are getting a new sequece value
 * for the key in the table!
 * @param record is the record holding the file names
 */
public void loadFiles
(
	Record record
)
{
	// Each guard in the chain below short-circuits. If splitting the names, connecting, opening
	// the files or reserving keys fails, nothing is inserted, but the files are still closed and
	// deleted.
	PreparedStatement stmt = null;
	boolean	errorFound = false;
	
	try	{
		//
		// Establish everything we need to get started...
		//
		if (seperateFileNames(record) && 
			createConnection() && openFiles() && getNextTranKey())	{
			// create the resource for doing the database transactions
			stmt = m_dbConn.prepareStatement(SQL_TRAN_DIM);
			if	(stmt != null)	{
				// create the hash map and tree to hold the applications and names...
				HashMap<String,Integer> applList = new HashMap<String,Integer>();
				// Holds String.hashCode values, not names. Two different names with equal hashes
				// count as the same name.
				TreeSet<Long> nameTree = new TreeSet<Long>();
				// load the records of the TA file...
				if	(m_taFile != null)
					loadFileTA(stmt, applList, nameTree);
				// load the records of the PA file...
				if	(m_paFile != null)
					loadFilePA(stmt, applList, nameTree);
				// close the statement
				stmt.close();
				// load the application list into the database
				if	(applList.size() > 0)
					loadApplList(applList);
				// release the name tree
				nameTree.clear();
				nameTree = null;
			}		
		}
	}
	catch(Exception ex)	{
		// Only work since the last commit is rolled back. Batches already committed inside
		// loadFileTA or loadFilePA stay in the tables.
		errorFound = true;
		Logger.trace(Logger.SEVERE,ex, null);
	}
	// close the files we had opened...
	closeFiles();
	// delete the files
	deleteFiles();
	// cleanup the connection manager and connection and for any failure roll back
	try	{
		// The connection is returned to the pool on both success and failure. Exceptions while
		// doing so are ignored.
		if	((m_CManager != null) && (m_dbConn != null))	{
			if	(errorFound)
				m_dbConn.rollback();
			m_CManager.freeConnection("pw", m_dbConn);
			m_CManager.release();
		}
	}
	catch(Exception ex)	{}
	// All per-run state is reset so the next record starts with fresh file names, counts and key
	// ranges.
	m_dbConn = null;
	m_CManager = null;
	m_taFileName = null;
	m_paFileName = null;
	m_taFile = null;
	m_paFile = null;
	m_taRecs = 0;
	m_paRecs = 0;
	m_tranKey = 0;
	m_applKey = 0;
}

/** 
 * separateFileNames - splits the comma separated "file-names" value
 * of the record into the TA and PA file names.
 * @param record the record holding the file names
 * @throws Exception for exception caught
 * @return <code>true</code> for success; <code>false</code> otherwise
 */
private boolean seperateFileNames
(
	Record record
)
throws Exception
{
	// Only the first comma splits the value, so "a,b,c" gives TA "a" and PA "b,c". With no comma,
	// or an empty value, the method returns false and nothing loads.
	boolean success = false;
	try {
		// get the file names out of the record
		String fileNames = record.getStringValue("file-names");
		if	((fileNames != null) && (fileNames.length() > 0))	{
			int idx = fileNames.indexOf(",");
			if	(idx > -1)	{
				m_taFileName = fileNames.substring(0,idx);
				m_paFileName = fileNames.substring(idx+1);
				success = true;
			}
		}
	}
	catch(Exception ex)	{
		Logger.severe("2310001",record);
		throw ex;
	}
	return success;
}

/**
 * createConnection - gets a database connection, retrying a few times on failure
 * @return <code>true</code> for success; <code>false</code> otherwise
 */
private boolean createConnection
()
{
	boolean success = false;
	// connect to the database...
	for (int tries = 0; (tries < 4) && (!success); tries++)	{
		try {
			// get a connection to the database
			m_CManager = ConnectionManager.getInstance();
			m_dbConn = m_CManager.getConnection("pw");
			if	(m_dbConn != null)
				success = true;
		} 
		catch (Exception ex) {
			Logger.trace(Logger.WARNING,ex,null);
		}
		if	(!success)	{
			try	{
				Thread.sleep(30000);	// 1/2 minute
			}
			catch(Exception e){}
		}
	}
	if	(!success)	{
		Logger.severe("2310002");
	}
	
	return success;
}

private boolean openFiles
()
{
	// Returns true if either file opened. The file that failed is left null and is skipped by
	// loadFiles.
	boolean success = false;
	
	// Open the files so that they can be read sequentially
	try {
		// The header must be read right after opening so the stream is positioned at the first
		// record.
		m_taFile = new BinaryDataInputStream(new FileInputStream(m_taFileName));
		// read the common header (TA,PA start with the same structure)
		m_taRecs = readFileHeader(m_taFile);
		success = true;
	} 
	catch(Exception e) {
		Logger.warning("2310003",m_taFileName);
		m_taFile = null;
	}
	try {
		m_paFile = new BinaryDataInputStream(new FileInputStream(m_paFileName));
		// read the common header (TA,PA start with the same structure)
		m_paRecs = readFileHeader(m_paFile);
		success = true;
	} 
	catch(Exception e) {
		Logger.warning("2310003",m_paFileName);
		m_paFile = null;
	}
	
	return success;
}

private void closeFiles
()
{
	try {
		// close the TA file
		if	(m_taFile != null)	{
			m_taFile.close();
			m_taFile = null;
		}
		// close the PA file
		if	(m_paFile != null)	{
			m_paFile.close();
			m_paFile = null;
		}
	}
	catch(Exception e) {
		Logger.trace(Logger.SEVERE,e,null);
	}
}

private void deleteFiles
()
{
	File fl = null;
	// delete the TA file
	try {
		// This runs even when loading failed, so the files are removed whether or not their rows
		// reached the database.
		fl = new File(m_taFileName);
		fl.delete();
	}
	catch(Exception e) {}
	// delete the PA file
	try {
		fl = new File(m_paFileName);
		fl.delete();
	}
	catch(Exception e) {}
}

/**
 * getNextTranKey - we know that we are going to add x number of records
 * from SAP into the database, so reserve that many keys in the sequence
 * and remember the first one. 
 * @return <code>true</code> for success; <code>false</code> otherwise
 */
private boolean getNextTranKey
()
{
	// Key reservation is committed on its own, so the reserved ranges stay consumed even if the
	// later load is rolled back.
	boolean success = false;
	try {
		// get the next sequence values for the transaction and application dimension
		// tables.
		m_dbConn.setAutoCommit(false);
		// get the tran keys
		m_tranKey = calcNextSequence(m_taRecs+m_paRecs,"PW_SPTD_TRAN_DIM:SPTD_TRAN_KEY");
		// get the app keys (we don't know how many there are going to be)
		m_applKey = calcNextSequence(COMMIT_AMMOUNT,"PW_SPAD_APPLICATION_DIM:SPAD_APP_KEY");
		// commit the changes...
		m_dbConn.commit();
		success = true;
	}
	catch(Exception e)	{
		Logger.trace(Logger.SEVERE,e,null);
		Logger.severe("2310004");
	}
	return success; 
}

private int calcNextSequence
(
	int total,
	String seqName
)
throws Exception
{
	// move the total number of records to add to the count,we add 1 since 
	// we want the next free key not the starting value. 
	String str = String.valueOf(total + 1).trim();

	// create the statement so that we can do a direct SQL request
	Statement stmt = m_dbConn.createStatement();
	
	// advance the sequence by the number of keys we need
	stmt.executeUpdate("update PW_SPSQ_SEQ set SPSQ_NEXT_FREE_SEQ = SPSQ_NEXT_FREE_SEQ + " + str +
	      " where SPSQ_TABLE_COLUMN =  '" + seqName + "'");

	// get the next tran value and close the statement			  
	ResultSet rs = stmt.executeQuery("select SPSQ_NEXT_FREE_SEQ from PW_SPSQ_SEQ where SPSQ_TABLE_COLUMN =  '"
	+ seqName + "'");
		
	// The result is assumed to have a row. If no row matches seqName, the update changes nothing
	// and getInt fails.
	rs.next();	// get the next free value out of the result
	// Example: total 500 and a next free value of 1000. The update adds 501, giving 1501, and 1501
	// - 500 = 1001 is the first key. Keys 1001..1500 are then ours.
	int nextKey = rs.getInt(1) - total;	// back up the total to get the next key for us to use
	stmt.close();		// close the statement
	
	return nextKey;
}

/**
 * loadFileTA
 * @param stmt the insert statement for the transaction dimension
 * @param applList the applications found so far with their keys
 * @param nameTree hash codes of the transaction names already added
 * @throws Exception
 */
private void loadFileTA
(
	PreparedStatement stmt,
	HashMap<String,Integer> applList,
	TreeSet<Long> nameTree
)
throws Exception
{
	try	{
		// for each record in the file...
		for	(int idx = 0; idx < m_taRecs; idx++)	{
			// clear the parameters...
			stmt.clearParameters();
			// The TA file is not checked against nameTree. Only blank names are skipped, and the
			// PA loader is what uses nameTree to drop duplicates.
			boolean bAdd = true;	// we don't want to have any duplicates
			m_Instance = m_Trans.readUnsignedLong(m_taFile);
			stmt.setLong(1, m_Instance);	// SAP instance number
			// The key is consumed even when the record is skipped, so a skipped record leaves a
			// gap in the keys.
			stmt.setLong(2, m_tranKey++);	// transaction key
			stmt.setString(3, "T");					// SPTD_TRANSACTION_CODE_FG
			// determine the transaction name
			String name = m_Trans.readUString(m_taFile, 20).trim();
			if	(name.length() == 0)	// garbage?
				bAdd = false;	// don't process it
			else
				stmt.setString(4, name);		// SPTD_TRANSACTION_NAME
			// Must be called for skipped records too, because it reads the 60-byte application
			// field that keeps the stream aligned on the next record.
			readAppNameFields(bAdd, m_taFile, stmt, applList);
			if	(bAdd)	{
				nameTree.add((long) name.hashCode());
				stmt.addBatch();
				// commit every x rows
				if	(idx % COMMIT_AMMOUNT == 0)	{
					stmt.executeBatch();
					stmt.clearBatch();
					m_dbConn.commit();
					// pause between batches
					Thread.sleep(5000);	
				}	
				if(idx % 1000 == 0) Logger.trace(Logger.FINE,"TA file records loaded: " + String.valueOf(idx)); 
			}
		}
		// do the left overs
		stmt.executeBatch();
		m_dbConn.commit();
		stmt.clearBatch();
	}
	catch(Exception ex)	{
		Logger.severe("2310005",m_taFileName);
		throw ex;
	}
}

/**
 * loadFilePA
 * @param stmt the insert statement for the transaction dimension
 * @param applList the applications found so far with their keys
 * @param nameTree hash codes of the transaction names already added
 * @throws Exception
 */
private void loadFilePA
(
	PreparedStatement stmt,
	HashMap<String,Integer> applList,
	TreeSet<Long> nameTree
)
throws Exception
{
	try	{
		// for each record in the file...
		for	(int idx = 0; idx < m_paRecs; idx++)	{
			// clear the parameters...
			stmt.clearParameters();
			boolean bAdd = true;	// plan for success (we don't want to have any duplicates)
			m_Instance = m_Trans.readUnsignedLong(m_paFile);
			stmt.setLong(1, m_Instance);	// SAP instance number
			stmt.setLong(2, m_tranKey++);	// transaction key
			stmt.setString(3, "F");					// SPTD_TRANSACTION_CODE_FG
			// determine if the transaction name is a duplicate
			String name = m_Trans.readUString(m_paFile, 40).trim();
			if	(name.length() == 0)	// garbage?
				bAdd = false;	// don't process it
			else if	(nameTree.contains((long) name.hashCode()))	{
				bAdd = false;	// don't process it
			}
			else
				stmt.setString(4, name);		// SPTD_TRANSACTION_NAME
			readAppNameFields(bAdd, m_paFile, stmt, applList);
			if	(bAdd)	{
				nameTree.add((long) name.hashCode());
				stmt.addBatch();
				// commit every x rows
				if	(idx % COMMIT_AMMOUNT == 0)	{
					stmt.executeBatch();
					stmt.clearBatch();
					m_dbConn.commit();
					// pause between batches
					Thread.sleep(5000);	
				}	
				if(idx % 1000 == 0) Logger.trace(Logger.FINE,"PA file records loaded: " + String.valueOf(idx)); 
			}
		}
		// do the left overs
		stmt.executeBatch();
		m_dbConn.commit();
		stmt.clearBatch();
	}
	catch(Exception ex)	{
		Logger.severe("2310005",m_paFileName);
		throw ex;
	}
}

/**
 * readAppNameFields - read the application fields so that we can calculate
 * the application's key and set it on the statement
 * @param bAdd - false when not processing
 * @param inFile - the input file
 * @param stmt - the SQL resource for dealing with the database
 * @param applList - the applications found so far with their keys
 * @throws Exception
 */
private void readAppNameFields
(
	boolean bAdd,
	BinaryDataInputStream inFile,
	PreparedStatement stmt,
	HashMap<String,Integer> applList
)
throws Exception
{
	// Always reads the field, even when bAdd is false, so the next record starts at the right
	// offset.
	String str = m_Trans.readUString(inFile, 60).trim();	// application name
	// a blank application name is stored as 'Blank'
	if	((str == null) || (str.length() == 0))
	{
		str = "Blank";
	}
	// get the application key
	if	(bAdd)	{
		int applKey = getApplKey(applList, str);
		stmt.setLong(5, applKey);		// application key
		stmt.setString(6, str);			// application name
	}
}

/**
 * getApplKey - returns the application key that corresponds to the 
 * application name, assigning a new one if the name is not known yet
 * @param applList
 * @param applName
 * @return the application key
 * @throws Exception
 */
int getApplKey
(
	HashMap<String,Integer> applList,
	String applName
)
throws Exception
{
	int key;
	Object obj  = applList.get(applName);
	
	if	(obj != null)
		key = ((Integer) obj).intValue();
	else	{
		// New names take consecutive keys from the reserved application block. Each name keeps the
		// same key for the whole run.
		key = m_applKey++;
		applList.put(applName,key);
	}
	
	return key;
}

/**
 * readFileHeader reads the common header to the TA and PA files
 * @param theFile
 * @return the number of records in the file
 * @throws Exception
 */
private int readFileHeader
(
	BinaryDataInputStream theFile
)
throws Exception
{
	int nRecs = 0;	// number of records to process
	
	// The header is four ints, and only the first, the record count, is used. The offset and
	// version are not checked.
	nRecs = theFile.readInt();	// count of records
	theFile.readInt();			// reserved 1
	theFile.readInt();			// offset (bytes), we can skip 
	theFile.readInt();			// file version, we assume its the same!
	
	return nRecs;
}

/**
 * loadApplList
 * updates the Application Dim table with any new records
 * @param applList
 * @throws Exception
 */
private void loadApplList
(
	HashMap<String,Integer> applList
)
throws Exception
{
	try	{
		// create the statement to insert the applications
		PreparedStatement stmt = m_dbConn.prepareStatement(SQL_APP_DIM);
		
		// now add all of the applications...
		Iterator<String> iter = applList.keySet().iterator();
		// for each application in the list...
		while (iter.hasNext())	{
			// get the application information
			String appl = iter.next();
			// get the application's key
			int key = applList.get(appl).intValue();
			// add to the database
			stmt.setLong(1,m_Instance);
			stmt.setLong(2,key);
			stmt.setString(3,appl);
			stmt.addBatch();
		}
		// apply the changes to the database...
		stmt.executeBatch();
		// commit it			
		m_dbConn.commit();
	}
	catch(Exception ex){
		Logger.severe("2310007");
		throw ex;
	}
}

private void CalculateDimStatistics
()
{
	org.jdom.Element elem = null;
	org.jdom.Document doc = null;
	ClientData cd = null;
	ClientRequestor cr = null;

	try {
		elem = new org.jdom.Element("requests");
		org.jdom.Element ele = new org.jdom.Element("request");
		ele.setAttribute("type", "pw-compute-statistics-for-table");
		elem.addContent(ele);
		org.jdom.Element objName = new org.jdom.Element("table-name");
		objName.setText("PW_SPTD_TRAN_DIM");
		ele.addContent(objName);
		doc = new org.jdom.Document(elem);
		cd = new ClientData(doc);
		cr =
			new ClientRequestor(
				"pw-compute-statistics-for-table",
				"/product_n_code/PW/FP");
		// Waits up to 10 minutes, that is 600000 ms, for the statistics response. Failures are
		// only printed and do not fail the step.
		cr.setTimeout(10 * 60 * 1000); // 10 minutes
		// send it and now wait for a response
		cd = cr.sendAndReceive(cd);
	}
	catch (Exception e) {
		e.printStackTrace();
	}
}

}
