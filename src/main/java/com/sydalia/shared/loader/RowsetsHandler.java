package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.time.I3Time;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX Handler for loads that are described in rowsets
 */
public class RowsetsHandler extends DefaultHandler
{

	protected Logger log = LogService.loadLogger("com.sydalia.shared.loader", null, "IN", "INBA", null, null, false, null,InstanceServersController.getInstance());

	// Holds the name of the table for the current load
	protected String m_tableName = null;
	// Hold the name of the currently processing element
	private String m_elementName = "";
	// Hold the name of the connection pool
	protected String m_poolName = null;
	// Holds the connection to use
	protected Connection m_conn = null;
	// holds the connection manager object
	protected ConnectionManager m_cm = null;
	// Holds a reference to the effective Load Handler
	protected SAXLoadHandler m_handler = null;
	// Holds the commit length
	protected int m_commitLength = 1000;
	// Holds the batch size
	protected int m_batchSize = 100;
	// Holds a reference to the DDML File Refrence
	protected DdmlFilesReader m_dfr = null;
	// Holds continue-on-error (options are true and false (default))
	protected boolean m_continueOnError = false;
	// Holds if we should skip to the next rowset
	private boolean m_skipToNextRowset = false;
	// Holds load parameters values;
	protected LoadParameters m_lp = LoadParameters.getInstance();
	// If a problem occur before we had a handler take it here - used for
	//   indicating a problem when loading the DDML file
	private Exception m_rowsetsException = null;
	// Holds if we should ignore duplicates data. If true samples that
	//   violated the constraint of table are ignored. Otherwise load aborts.
	protected boolean m_ignoreDups = false;
	// Holds if we should ignore foreign key data. If true samples that
	//   violated the constraint of table are ignored. Otherwise load aborts.
	protected boolean m_ignoreForeign = false;
	// Holds information about the current job
	protected JobHistory m_jobHistory = null;
	// Holds the list of loads processed by handler
	protected List<LoaderError> m_loadResult = new ArrayList<LoaderError>();
	// Holds the result of the current load
	protected LoaderError m_loadError = null;
	// Indicates if all inserts should be sent as separate statements
	protected boolean m_singleInserts = false;
	// Holds the information for the current loaded files
	protected LoadController m_lc = null;

	// Holds the instance-code
	private int m_instanceCode = -1;
	// Holds the product code
	private String m_productCode = null;
	// Holds the technology used
	private String m_technology = null;
	// Holds the server name
	private String m_serverName = null;

	// Holds which rowset file are we processing now
	private String m_rowsetName = null;

	
	// Holds the number of rowsets that have been proccessed so far
	protected int m_rowsetNum = 0;

	// Holds the number of rows that have been inserted/updated to the table
	protected int m_rowNum = 0;
	// Holds the current error code (if there is any)
	private String m_errorCode = null;
	private String m_errMessage = null;	
	// Holds the JobGroup object that this rowset is part of
	protected JobGroup m_jobGroup = null;
	// Holds the time (in milliseconds) until which the load may be retried
	protected long m_retryTime = 0;
	// Holds the work for the current element
	private String m_elementText = new String();
	// If this flag is on we perrform commit on close
	protected boolean m_performCommit = false;
	
	public static final String UPDATE_PWTR_TABLE_RANGE = "UPDATE PS_PWTR_TABLE_RANGE SET PWTR_START_TIMESTAMP = NULL, PWTR_END_TIMESTAMP = NULL WHERE PWTR_TABLE_NAME = ?";
	public static final String TRUNCATE_TABLE   =  "TRUNCATE TABLE ";
	public static final String DELETE_TABLE     = "DELETE FROM ";
	
	/**
	 * The default Constructor
	 *
	 */
	public RowsetsHandler()
	{
		m_lc = LoadController.getInstance();
	}
	
	/**
	 * A constructor used to set some variables that are needed for later on manipulation
	 */
	public RowsetsHandler(int instanceCode, String productCode, String tech, String serverName, JobGroup jobGroup)
	{
		// With the no-argument constructor m_jobGroup stays null, yet handleRowsetAttributes calls
		// m_jobGroup.getNewJobHistory for every rowset that is not skipped.
		this();
		
		m_instanceCode = instanceCode;
		m_productCode = productCode;
		m_jobGroup = jobGroup;
		m_serverName = serverName;
		m_technology = tech;
	} // End of constructor used to receive necessary parameters

	/**
	 * Returns the result of the current load
	 * 
	 * @return A List of <code>LoaderError</code> elements
	 */
	public List<LoaderError> getLoadResult()
	{
		return m_loadResult;
	}

	/**
	 * Returns the value of m_poolName;
	 *
	 * @return the value of m_poolName
	 */
	public String getPoolName()
	{
		return m_poolName;
	}

	/**
	 * Return a general problem with this handler, more specific errors
	 *   can be generally determined by looking at the list of loaded instances
	 *
	 * @return null if no problems, and exception number otherwise
	 */
	public Exception getRowsetsException()
	{
		return m_rowsetsException;
	}

	/**
	 * The next methods return information about the locaiton
	 *   in the loading process
	 */
	public String getCurrentTableName()
	{
		return m_tableName;
	}
	public String getCurrentElement()
	{
		return m_elementName;
	}
	public int getCurrentRowsetNo()
	{
		return m_rowsetNum;
	}
	public int getCurrentRowNo()
	{
		return m_rowNum;
	}

	/**
	 *  Handle a receipt of a start element
	 * @param namespaceURI the namespace URI
	 * @param name         the name of the element
	 * @param qName        the fully qualified name
	 * @param atts         the Attributes of the element
	 * @throws SAXException
	 */
	public void startElement(
		String namespaceURI,
		String name,
		String qName,
		Attributes atts) throws SAXException
	{
		// We intern the element so we can use equality instead of equals
		m_elementName = name.intern();

		// Element names are interned here and in endElement, so == against a string literal is a
		// valid test for every element name in this class.
		if (m_elementName == "row")	{
			// Increase the row number that we are processing
			if ( !m_skipToNextRowset ) {
				// Rows are counted only while the rowset is being loaded; the count becomes the
				// row total stored at the end of the rowset.
				m_rowNum++;
			}
		} else if (m_elementName == "rowset")	{
			log.fine("Recived start element rowset");
			m_skipToNextRowset = false;
			try {
				// Handle the Rowset Attributes (ie. find table name)
				m_skipToNextRowset = !handleRowsetAttributes(atts);

				if (! m_skipToNextRowset ) {
					createLoadHandler();
				}
			} catch (Throwable se) {
				// We don't have a connection so close will rollback all operations so far
				// This will roll back the insert (of LOADED_FILES)
				handleException(se);
			}
		} else if (m_elementName == "rowsets") {
			log.fine("Recived start element rowsets");

			// We handle the attributes that belongs to this element
			try {
				handleRowsetsAttributes(atts);
				m_dfr = DdmlFilesReader.getInstance(m_poolName);

			} catch (PssInternalException pie) {
				// Set Rowsets exception since not handler exist yet
				m_rowsetsException = pie;
				// We use SAX here and not PS since this exception will only
				//   be wrapped by ObjectHandler which does the same .. not a problem
				throw new SAXException(pie.getMessage(),pie);
			}
		} else if (m_elementName == "column") {
			log.fine("Recived start element column");
			if (!m_skipToNextRowset) {
				// A column arriving without a handler means the rowset header failed, and it is
				// reported as a format error.
				if (null == m_handler) {
					// Exception occured while handling header information
					//   (eg. couldn't find table name)
					handleException(new PssInternalException(log.getMSGTranslation(
						"-1",
						"Data sent for load is in the wrong format",
						new Object[] { m_tableName })));
				} else {
					// Check who should handle this one - DB or Loader
					int loadTypeIndex = -1;
					if (atts != null && atts.getLength() > 0 &&
						(loadTypeIndex = atts.getIndex("loadType")) != -1) {
						m_handler.addLoadType(atts.getValue(loadTypeIndex));
					}

					// This is a default in case of wrong functionality
					if (loadTypeIndex == -1) {
						// A column without a loadType attribute, or with no attributes at all,
						// gets load type "1".
						m_handler.addLoadType("1");
					}
				}
			}
		}
		// Assign an empty value to m_elementText
		m_elementText = new String();
	} // End of startElement

	/**
	 *  Invokes the SAXLoaderFactory method in order to get an instance of the
	 *  SAXLoadHandler and registers the load
	 *
	 * @throws PssInternalException
	 * @throws SAXException
	 */
	protected void createLoadHandler()
		throws PssInternalException, SAXException
	{
		// Try to create the correct handler, if we fail then if
		//   we should continue to the next rowset then
		//     call it a magic day
		m_handler = SAXLoaderFactory(m_conn);

		// If we end up without a handler and still we have no interest in
		//   skipping to the next rowset
		if (null == m_handler && !m_skipToNextRowset)
		{
			handleException(new PssInternalException(log.getMSGTranslation(
				"2050146", null, new Object[] { m_tableName })));
		}
		// The entry is keyed by this object's hash code and removed at the end of the rowset or in
		// handleException. It is added even when no handler was created but continue-on-error let
		// handleException return.
		m_lc.addEntry(Integer.toString(hashCode()), m_tableName);
	} // End of createLoadHandler

	/**
	 * Handle a receipt of an end element
	 * @param uri         the namespace URI
	 * @param name        the name of the element
	 * @param qName       the fully qualified name
	 * @throws SAXException
	 */
	public void endElement(String uri, String name, String qName)
		throws SAXException
	{
		// If we use intern then we can use comparison of objects instead of equals
		name = name.intern();
		String currValue = null;
		if (m_skipToNextRowset) {
			// If we are skipping to the next rowest, wait for the current rowset
			//   to finish, and then continue as usual
			if (name == "rowset"){
				// Closing the abandoned handler and clearing the flag at the end of the rowset
				// lets the next rowset load normally.
				log.fine("Recived end element rowset");
				if (m_handler != null) {
					try {
						m_handler.closeHandler();
					} catch (PssInternalException pssE) {
						// There is noting you can do here besides ignoring
					} catch (SQLException sqlE) {
						// See PssInternalException ignore
					}
				}
				m_handler = null;
				m_skipToNextRowset = false;
			}
			return;
		}

		// New elemeent has begin ... close the last one
		if (name == "row") {
			log.fine("Recived end element row");
			int currChar = 0, charNum = 0, charLength = 0;
			try {
				// Each value is packed as one digit giving how many digits the length has, then
				// the length itself, then the value, then one separator character. For
				// "13abc,14defg," the first pass reads length 3 and value "abc", and the next
				// value starts at 0 + 3 + 1 + 2 = 6.
				while (currChar < m_elementText.length()) {
					// Each value is prefixed by a single digit giving the
					//   number of digits of the value length, then the length
					charLength = Character.digit(m_elementText.charAt(currChar), 10);
					charNum = 0;
					// Length digits are read from the last one backwards with a growing
					// multiplier, so the digits "12" give 2*1 + 1*10 = 12.
					for (int i = charLength, mul = 1;i > 0;i--, mul *= 10) {
						charNum += Character.digit(m_elementText.charAt(currChar + i), 10) * mul;
					}
					// Read the relevant character subsequence into
					//   the value member
					currValue = m_elementText.substring(
						currChar + charLength + 1,
						charNum + currChar + charLength + 1);
					// Values carry "]]>" as "]|>" so they cannot end a CDATA section early; the
					// real sequence is put back before the value reaches the handler.
					if ( currValue != null ) {
						currValue = 
							StringUtil.findAndReplace(currValue,"]|>","]]>");
					}
			
					m_handler.addValueToList(currValue);

					// Initialize for next round
					currValue = null;
					// Skips the count digit, the length digits, the value and the single separator
					// that follows the value.
					currChar = currChar + charNum + charLength + 2;
				}
				m_handler.handleEndOfRow();
			} catch (Throwable se) {
				// Handle the exception - if StringBufferBackedInputStream
				//   exception then we have a problem with the input file
				handleException(se);
			}
		} else if (m_elementName == "column") {
			log.fine("Recived end element column");
			try {
				m_handler.addColumnToList(m_elementText);
			} catch (Throwable t) {
				handleException(t);
			}
		} else if (name == "columns") {
			log.fine("Recived end element columns");
			try {
				// Create a temporary table or something similar for java
				//  which will hold all the values
				m_handler.createTemporaryTable();
				// This handle is for closing the preparedstatement which
				//  is used for inserting values to the temporary table
				m_handler.handleEndOfColumns();
			} catch (Throwable se) {
				handleException(se);
			}
		} else if (name == "rowset") {
			log.fine("Recived end element rowset");
			try {
				// Lets take care of the last bunch of rows which might be
				//   there
				// you might think that we can do just a single batch here,
				//   but still in case of an oracle exception, there might
				//   be more than one record to update and it is just unclean
				//   to assume otherwise
				m_handler.forceExecute();
				// Perform a commit
				if ( m_performCommit ) {
					// Only truncate or delete set m_performCommit; for other rowsets no commit is
					// issued here.
					m_conn.commit();
				}
				m_lc.removeEntry(Integer.toString(hashCode()));
			} catch (Throwable se) {
				//Since the connection is still open we close will not
				//   decide on the commit status  but just commit
				handleException(se);
			}
			// Under continue-on-error handleException sets m_skipToNextRowset, so a rowset that
			// failed while being flushed or committed is not marked as loaded.
			if (! m_skipToNextRowset) {
				try {
					// We successfully made it to here, so its ok to
					//   insert to the table in the rowsets MSC database
					//   (we should do so only when m_conn has been freed)
					m_loadError.setEndedOK(true);
					// Set the number of rows inserted
					m_loadError.setRowsNum(m_rowNum);
					// Clearing m_rowsetName after success keeps a later failure in handleException
					// from marking this file as failed.
					if (m_rowsetName != null) {
						LoadedFiles lf = new LoadedFiles(m_instanceCode, m_productCode, m_technology, m_serverName);
						lf.updateFileLoadedSuccessfuly(m_rowsetName);
						// Set to null since we updated the file loaded
						//   successfuly
						m_rowsetName = null;
					}
					m_jobHistory.finishJob();
					m_handler.closeHandler();
				} catch (Exception e) {}
			}
		} else if (name == "rowsets") {
			// End of the Rowsets handler.....
			log.fine("Recived end element rowsets");
			if (null != m_conn) {
				// No commit or rollback is issued here; the connection goes back to the pool as it
				// is.
				m_cm.freeConnection(m_poolName,m_conn);
			}
			// Just to remove the reference to the connection (and not last
			//   element since that doesn't mean m_conn is null)
			m_conn = null;
		} else if (m_elementName == "statement") {
			log.fine("Recived end element statement");
			try {
				// Restore the escaped CDATA end sequence in the statement
				if ( m_elementText != null ) {
					m_elementText = 
						StringUtil.findAndReplace(m_elementText,"]|>","]]>");
				}
				
				handleStatementValue(m_elementText);
			} catch (Throwable t) {
				handleException(t);
			}
		} else if (name == "error") {
			// Since I haven't handled errors yet then there is a problem
			if (m_errorCode != null && ! m_errorCode.equals("0")) {
				// For convenience turn on the continue-on-error flag
				m_continueOnError = true;
				// use last instance id to present additional info
				int inst = 
					(getLastInstanceId() != 0 && getLastInstanceId() != -1
						? getLastInstanceId() : m_instanceCode);
						
				// Because continue-on-error was forced on just above, handleException returns
				// instead of throwing, so an error element never stops the parse, and the flag
				// stays on for the rest of the stream.
				handleException(new PssInternalException(log.getMSGTranslation(
					"2050071",
					null,
					new Object[] { 
						EnhancedString.upper(m_productCode),
						new Integer(inst),
						m_errorCode,
						m_errMessage,
						( m_tableName != null ? 
							"\nfor table "+m_tableName : "" )})));
				// Re-init the error code
				m_errorCode = null;
				m_errMessage = null;
			}
		}
		// Clear element name, so we wouldn't get into problems with other tags
		m_elementName = "";
	} // End of endElement

	/**
	 * Handle the contents of an element.
	 * @param ch        the characters of the element
	 * @param start     the starting location of the element
	 * @param length    the length of the element
	 * @throws SAXException
	 */
	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		// No need to bother if we are skipping to the next rowset
		if (m_skipToNextRowset) {
			return;
		}

		if (m_elementName == "code") {
			if (m_errorCode == null) {
				// SAX may deliver an element's text in several calls, so the code and description
				// are concatenated rather than replaced.
				m_errorCode = new String(ch, start, length);
			} else {
				// In this case after inits the cahracters method
				//   wasn't recalled again (in particular can this occur
				//   if there is a reference or so)
				m_errorCode += new String(ch, start, length);
			}
		} else if (m_elementName == "description"){
			if (m_errMessage == null) {
				m_errMessage = new String(ch, start, length);
			} else {
				m_errMessage += new String(ch, start, length);
			}
		}
		// Add the next few characters to m_elementText
		m_elementText += new String(ch, start, length);
	} // End of characters

	/**
	 * A PRIVATE METHOD used to handle the rowsets attributes
	 *
	 * @return none
	 */
	private void handleRowsetsAttributes(Attributes atts) throws
		PssInternalException
	{
		int location = atts.getIndex("connection-pool");
		if (location < 0) {
			// Without a connection-pool attribute no other attribute of the rowsets element is
			// read.
			throw new PssInternalException(
				log.getMSGTranslation("2050072",null,null));
		}
		// We assume that this attribute is always on
		m_poolName = atts.getValue(location);

		// Should have a getDBMSType method which will return the
		//   type of the DBMS for a connection pool
		initConnection();
		// If there is a continue on error attribute then extract it
		location = atts.getIndex("continue-on-error");
		if (location > -1) {
			String value = atts.getValue(location);
			// Only the exact lowercase "true" turns the flag on; nothing here turns it off.
			if (value.equals("true")) {
				m_continueOnError = true;
			}
		}
		// If the have a retry time then we set
		location = atts.getIndex("retry-time");
		if (location > -1) {
			String value = atts.getValue(location);
			// Minutes are turned into milliseconds in int arithmetic, so "5" adds 300000 but
			// values above 35791 wrap around. A non-numeric value throws NumberFormatException,
			// which the PssInternalException catch in startElement does not take.
			m_retryTime = I3Time.getTime() + Integer.parseInt(value)*60*1000;
		}
	} // End of handleRowsetsAttributes

	/**
	 * A method used to create the connection and check if the connection
	 *   was created successfuly
	 *
	 * @throws PssInternalException
	 */
	protected void initConnection() throws PssInternalException
	{
		try	{
			log.finer("connection to pool " + m_poolName);
			m_cm = ConnectionManager.getInstance();
			m_conn = m_cm.getConnection(m_poolName);
			if (null == m_conn) {
				// To define: Can this return null, or will it always throw ConnectionPoolException
				//   according to the doc it should throw in such case
				throw new InfraException(null,log.getMSGTranslation(
					"2050073",
					null,
					new Object[] { m_poolName }));
			}
			// We always work with real transaction behaviour
			m_conn.setAutoCommit(false);
			m_conn.setReadOnly(false);
			// Open a transaction
			m_conn.commit();
		} catch (SQLException sqlE) {
			// For some reason we couldn't set autocommit to false or we
			//    couldn't commit
			m_rowsetsException = sqlE;
			// m_rowsetsException is set before throwing so getRowsetsException reports the failure
			// even though no rowset or handler exists yet.
			throw new PssInternalException(
				log.getMSGTranslation("2050074",null,null),sqlE);
		} catch (ConnectionPoolException cpE) {
			// Couldn't open connection
			m_rowsetsException = cpE;
			throw new PssInternalException(
				log.getMSGTranslation("2050073",null,
					new Object[] { m_poolName }),cpE);
		}
	} // End of initConnection

	/**
	 * A method used to close the load handler, roll back and free the connection
	 *
	 */
	public void closeHandler()	{
		try {
			if (null != m_handler) {
				m_handler.closeHandler();
				m_handler = null;
			}
		} catch (SQLException e) {
		} catch (PssInternalException e) {}
		try {
			if (null != m_conn)
			{
				// Yep .. if there was a problem with the rowset language
				//   you get <rowset><rowset> so naturally the handler
				//   will close before opening
				m_conn.rollback();
				m_cm.freeConnection(m_poolName, m_conn);
				m_conn = null;
			}
		} catch (Exception e) {
			log.info("2050037","Fail to rollback transaction, thus try to free the connection.",
				new Object [] {"Fail to rollback transaction, thus try to free the connection."},e);

			// If the rollback failed the connection is still returned to the pool and the
			// reference cleared.
			if (null != m_conn) {
				m_cm.freeConnection(m_poolName, m_conn);
				m_conn = null;
			}
		}
	} // End of closeHandler

	/**
	 *
	 * A method used to extract attributes from a row set
	 *
	 * @param atts The attribute list to handle
	 *
	 *
	 * @return false in case the file was already loaded and is skipped
	 */
	private boolean handleRowsetAttributes(Attributes atts)
		throws SQLException, PssInternalException
	{
		// Update the rowset number currently processing
		m_rowsetNum ++;
		// The row count and the commit-at-end flag belong to one rowset, so both restart here.
		m_rowNum = 0;
		m_performCommit = false;

		// Check if this file was loaded already
		m_rowsetName = atts.getValue("name");
		if (m_rowsetName != null) {
			LoadedFiles lf = new LoadedFiles(m_instanceCode, m_productCode, m_technology, m_serverName);
			// A rowset whose name is already recorded as loaded is skipped whole; a rowset without
			// a name attribute is always loaded.
			if (lf.isFileLoaded(m_rowsetName)) {
				log.fine("not loading rowset: " + m_rowsetName + " for product " +
												m_productCode + "/" + m_instanceCode +
												" because it's already loaded.");
				return false;
			}
			// Add loaded file to DB
			lf.addEntry(m_rowsetName, null);
			// Assume that we successfuly load the file ... if we don't then
			//   the entry will be updated as failed
		}

		// Create a new job history entry
		m_jobHistory = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "N/A", "LOAD");
		// Set the file name in the job history
		if (m_rowsetName != null)
		{
			m_jobHistory.setFileName(m_rowsetName);
		}

		// The LoaderError is added to the results before the table name is known, so a missing
		// table name still leaves an entry that handleException marks as failed.
		m_loadError = new LoaderError(null, false, null, m_jobHistory);
		// Add the new entry to the loaderror list
		m_loadResult.add(m_loadError);

		log.finer("handling attributes of rowset");
		m_tableName = atts.getValue("object");
		// The object attribute takes precedence over id; with neither, the job is marked failed
		// and the rowset fails.
		if (m_tableName == null) {
			m_tableName = atts.getValue("id");
			if (m_tableName == null) {
				// Error catch the exception. no table name was found
				m_jobHistory.updateJobFailed("Could not find tag object or id");
				throw new PssInternalException(
					log.getMSGTranslation("2050075",null,null));
			}
		}

		// Table names are handled in upper case
		m_tableName = EnhancedString.upper(m_tableName);
		// Set the table name in the job description
		m_jobHistory.setTableName(m_tableName);
		m_jobHistory.updateChanges();
		// Set the table name - for error handling
		m_loadError.setTableName(m_tableName);
		log.finer("loading table: " + m_tableName);
		// Look for a commit length attribute
		String singleCommit = atts.getValue("single-commit");
		String noCommit = atts.getValue("no-commit");
		String trunc = atts.getValue("truncate");
		String delete = atts.getValue("delete");
		String ignoreDupsStr = atts.getValue("ignore-duplicates");
		String ignoreForeignStr = atts.getValue("ignore-foreign");
		String setTimestamp = atts.getValue("set-timestamp");
		String instanceIdStr = atts.getValue("instance-id");
		String singleInsertsStr = atts.getValue("single-inserts");

		m_batchSize = m_lp.getBatchSize();
		// see if single commit has been set (true)
		if (singleCommit != null && singleCommit.equals("true")) {
			// single-commit and no-commit count only for the exact value "true"; no-commit is
			// checked second and wins when both are set.
			m_commitLength = SAXLoadHandler.SINGLE_COMMIT;
		} else {
			// get commit interval from loader.properties
			m_commitLength = m_lp.getInterval();
		}
		// see if no commit has been set (overwrites single commit)
		if (noCommit != null && noCommit.equals("true")) {
			// this means give the database engine all of the values
			// before inserting and let the DBMS decide how often to commit
			m_commitLength = SAXLoadHandler.NO_COMMIT;
		}
		if (trunc != null && trunc.equals("true")) {
			// truncate and delete may both be set; the truncate then runs first.
			cleanTableBeforeLoad(true);
		}
		if (delete != null && delete.equals("true")) {
			cleanTableBeforeLoad(false);
		}

		// Check to see if we should ignore duplicate or foreign keys
		m_ignoreDups = (ignoreDupsStr != null && ignoreDupsStr.equals("true"));
		m_ignoreForeign = (ignoreForeignStr != null && ignoreForeignStr.equals("true"));
		// Load always single insengts
		m_singleInserts = (singleInsertsStr != null && singleInsertsStr.equals("true"));
		// Both set-timestamp and instance-id are needed. set-timestamp must follow the
		// Timestamp.valueOf format yyyy-mm-dd hh:mm:ss, otherwise an IllegalArgumentException
		// reaches the Throwable catch in startElement.
		if (setTimestamp != null && instanceIdStr != null) {
			// We should do the work of updateTimeRange since we don't
			//   have any rows to load on this case (they are just ignored)
			Timestamp date = Timestamp.valueOf(setTimestamp);
			int instanceId = Integer.parseInt(instanceIdStr);
			updateTableTimestamp(date, instanceId, m_tableName);
			m_skipToNextRowset = true;
		}
		return true;
	} // End of handleRowsetAttributes

	/**
	 * A method that updates the time range of the given table
	 * for the given instance to the given timestamp.
	 *
	 * @param date - the timestamp
	 * @param instanceId - the id of the instance
	 * @param tableName - the name of the table to update
	 */
	protected void updateTableTimestamp(Timestamp date, int instanceId, String tableName)
		throws SQLException, PssInternalException
	{
		Table table = null;
		// We have no rows to load since we check the timestamp on
		//   the file ... don't know what to do about validation errors
		//   on the DDML side ... should think about it huh?
		table = m_dfr.getTable(tableName,false);
		// The DDML table must be a StatisticsTable; any other type throws ClassCastException here.
		updateTimeRange(date, instanceId, ((StatisticsTable)table).getSummaryLevel(), tableName);
		try {
			// Finish the current job after pushing it to the DB
			// We still do that although we didn't do anything, since we
			//   have nothing new to do when the rowsets file is done
			m_jobHistory.setInstanceId(instanceId);
			m_jobHistory.setRowsProcessed(0);
			m_jobHistory.finishJob();
			if (m_loadError == null)
			{
				m_loadError = new LoaderError(null, false, null, m_jobHistory);
			}
			m_loadError.setEndedOK(true);
		} catch (Exception e) {
			// A failure while finishing the job is only logged; the time range update above has
			// already been committed.
			log.log(Level.SEVERE,"2050091",null,null,e);
		}
	} // updateTableTimestamp

	/**
	 * A method that truncates the table that we are going to update
	 *
	 * @throws PssInternalException if couldn't truncate table (DDML)
	 * @throws SQLException if couldn't run truncate table command
	 */
	protected void cleanTableBeforeLoad(boolean trunc)
		throws PssInternalException, SQLException
	{
		// If we clean the table before we load then we need to perrform
		//   a commit in the end
		m_performCommit = true;
		
		Table table = m_dfr.getTable(m_tableName,true);
		PreparedStatement pstmt = null;
		try {
			// For statistics tables the recorded time range is reset to NULL together with the
			// data.
			if (table instanceof StatisticsTable) {
				pstmt = m_conn.prepareStatement(UPDATE_PWTR_TABLE_RANGE);
				pstmt.setString(1,m_tableName);
				pstmt.execute();
				pstmt.close();
				pstmt = null;
			}
			if (trunc) {
				pstmt = m_conn.prepareStatement(TRUNCATE_TABLE+m_tableName);
			}
			else {
				pstmt = m_conn.prepareStatement(DELETE_TABLE+m_tableName);
			}
			pstmt.execute();
			pstmt.close();
			pstmt = null;
			// A truncate is committed at once. A delete stays in the open transaction and is
			// committed at the end of the rowset through m_performCommit, or rolled back with the
			// rows if the rowset fails.
			if (trunc) {
				// Commit if it was a trunc operation
				m_conn.commit();
			}
		} catch (SQLException sqlE) {
			if (pstmt != null) {
				pstmt.close();
			}
			throw sqlE;
		}
	} // End of cleanTableBeforeLoad

	/**
	 * A method that is used to handle statement elements.
	 * Executes the statement in the element
	 */
	protected void handleStatementValue(String value) throws SQLException
	{
		// Empty statements are ignored. A statement of exactly "commit", in any letter case,
		// commits the connection instead of being sent as SQL; with surrounding spaces it is sent
		// as SQL.
		if (value != null && !value.equals("")) {
			Statement stmt = null;
			try {
				 // Commit command is a special case that must be taken into account
				if (value.equalsIgnoreCase("commit")) {
					m_conn.commit();
				} else {
					stmt = m_conn.createStatement();
					// Execute the statement
					stmt.execute(value);
					stmt.close();
				}
			} catch (SQLException sqlE) {
				if (stmt != null) {
					stmt.close();
				}
				// Re-throw since if we couldn't execute the
				//   statement then there is a problem.
				throw sqlE;
			}
		}
	} // End of handleStatementValue

	/**
	 * Given an instance id check its time range and change it
	 * if required.
	 *
	 * @param timeStamp A time string in format YYYY-MM-DD HH24:MI:SS
	 * @param instanceId The ID of the instance to update
	 * @param summaryLevel The Summary level of the instance
	 *
	 */
	protected void updateTimeRange(String timeStamp, int instanceId, int summaryLevel)
		throws SQLException, PssInternalException
	{
		// First convert the interval to the correct format
		Timestamp date = Timestamp.valueOf(timeStamp);
		updateTimeRange(date, instanceId, summaryLevel, null);
	} // End of updateTimeRange

	/**
	 * Given an instance id check its time range and change it
	 * if required.
	 *
	 * @param date timestamp of instance
	 * @param instanceId The ID of the instance to update
	 * @param summaryLevel The Summary level of the instance
	 * @param tableName - the name of the tabel to update. If null, the current table is used
	 *
	 */
	protected void updateTimeRange(Timestamp date, int instanceId, int summaryLevel, String tableName)
		throws SQLException, PssInternalException
	{
		TimeRangeTableManager trtm = null;
		// With a stored range of 10 to 20, a date of 25 moves only the end to 25, a date of 5
		// moves only the start to 5, and a date of 15 changes nothing. When neither bound is set
		// the range becomes date to date.
		try {
			// A null tableName falls back to the table of the current rowset.
			if(tableName != null) {
				trtm = new TimeRangeTableManager(m_conn, instanceId, tableName, summaryLevel);
			} else {
				trtm = new TimeRangeTableManager(m_conn, instanceId, m_tableName, summaryLevel);
			}
			// Check the time range and start the count of incrementing if needed
			if ((trtm.getStartDate() != null
				&& !trtm.getStartDate().after(date))
				|| (trtm.getEndDate() != null
				&& !trtm.getEndDate().before(date))) {
				// Found an existing instance - see if start has to change
				if (trtm.getStartDate() == null || trtm.getStartDate().after(date)) {
					// The range that is reported starts before the old range
					// update the new range start timestamp
					trtm.updateStartTimeRange(date);
				}
				// Found an existing instance - see if end has to change
				if ((trtm.getEndDate() == null) || (trtm.getEndDate().before(date))) {
					// The range that is reported ends after the old range
					// update the range end timestamp
					trtm.updateEndTimeRange(date);
				}
			} else {
				// Do a single check and assignment
				trtm.updateTimeRange(date,date);
			}
			// commit the changes (if there were any)
			m_conn.commit();
			// The statement is cleared only after the commit succeeds; on SQLException it is
			// cleared before rethrowing.
			trtm.clearStatement();
		} catch (SQLException sqle) {
			if (trtm != null) {
				trtm.clearStatement();
			}
			throw sqle;
		} catch (PssInternalException psi) {
			if (trtm != null) {
				trtm.clearStatement();
				throw psi;
			}
		}
	} // End of updateTimeRange

	/**
	 * A method that creates a batch loader or a number of inserts
	 * according to DBMS
	 *
	 * @param conn connection to DBMS
	 */
	protected SAXLoadHandler SAXLoaderFactory(Connection conn)
		throws PssInternalException
	{
		String dbmsType = null;
		// This is something that is not qurantied that you would know
		//   connecting to the DMBS using a JDBC driver
		// For the time being we can get this information from
		//   the connection pool datasource
		if (conn instanceof ConnectionTimestamp) {
			// The pool type is read from the wrapped connection when available, otherwise from the
			// pool by name; only "oracle", "mssql" and "hsql" are accepted.
			dbmsType = ((ConnectionTimestamp)conn).getPoolType();
		} else {
			dbmsType = m_cm.getPoolType(m_poolName);
		}

		Table table = m_dfr.getTable(m_tableName, true);
		if (dbmsType == null) {
			// This shouldn't happen
			throw new InfraException(null, log.getMSGTranslation("2050076",null,null));
		}
		SAXLoadHandler slh = null;

		if (table instanceof StatisticsTable)	{
			if (dbmsType.equals("oracle"))	{
				slh = new SAXOracleStatsBatchLoader(conn, m_commitLength, m_batchSize, table, m_ignoreDups, m_ignoreForeign, m_jobHistory, m_poolName);
			} else if (dbmsType.equals("mssql") || dbmsType.equals("hsql")) {
				slh = new SAXMssqlStatsBatchLoader(conn, m_commitLength, m_batchSize, table, m_ignoreDups, m_ignoreForeign, m_jobHistory, m_poolName);
			} else {
				throw new InfraException(null, log.getMSGTranslation("2050077",null,new Object[]{ table.getTableType(),dbmsType}));
			}
		} else	{
			// Check if we should sent as single insets
			if (m_singleInserts) {
				// For non-statistics tables single-inserts takes precedence over the DBMS type; it
				// has no effect on statistics tables.
				slh = new SAXInsertLoadHandler(conn, m_commitLength, table, m_ignoreDups, m_ignoreForeign, m_jobHistory, m_poolName);
			} else {
				if (dbmsType.equals("oracle")) {
					slh = new SAXBatchLoadHandler(conn, m_commitLength, table, m_ignoreDups, m_ignoreForeign, m_jobHistory, m_poolName);
				} else if (dbmsType.equals("mssql") || dbmsType.equals("hsql")) {
					// On mssql and hsql the batch handler always gets false for ignore-duplicates,
					// so that attribute has no effect there.
					slh = new SAXBatchLoadHandler(conn, m_commitLength, table, false, m_ignoreForeign, m_jobHistory, m_poolName);
				} else {
					throw new InfraException(null, log.getMSGTranslation("2050077",null,new Object[]{ table.getTableType(),dbmsType}));
				}
			}
		}
		return slh;
	} // End of SAXLoaderFactory

	/**
	 * A method that is used to handle the exception that occured while processing
	 *  a rowsets XML file
	 *
	 * @param se The exception that occured
	 */
	protected void handleException(Throwable se) throws SAXException
	{
		// The plain toString stays as the message if building the stack trace text below fails.
		String exceptionMsg = se.toString();
		// Clean everything related to loading instances, and update the files
		//   loaded to false
		try {
			// Close the prepared statement in order to avoid any memory leaks
			if (m_handler != null && m_handler instanceof SAXStatisticsBatchLoaderHandler) {
				((SAXStatisticsBatchLoaderHandler)m_handler).closePreparedStatement();
			}

			// Remove the load from the list
			m_lc.removeEntry(Integer.toString(hashCode()));
			// Construct a better message - we only want a stack trace in our message
			StringWriter sw = new StringWriter();
			PrintWriter print = new PrintWriter(sw);
			if (se instanceof PssInternalException) {
				((PssInternalException)se).printMessageStackTrace(print);
			} else {
				se.printStackTrace(print);
			}
			exceptionMsg = sw.toString();

			if (m_conn != null) {
				// This is a precaution - if the connection is still open then
				//   in any case we are allowed to issue a rollback
				m_conn.rollback();
			}
			// The rollback will release the share locks so nothing is left
			//   but to remove the acquired locks
			int instanceId = 0;
			if (m_handler != null && m_handler instanceof SAXStatisticsBatchLoaderHandler) {
				instanceId = ((SAXStatisticsBatchLoaderHandler)m_handler).getInstanceId();
				if (null != m_jobHistory) {
					m_jobHistory.setInstanceId(instanceId);
				}
				m_handler.getPartitionLockManagerHolder().releaseShare();
			}

			// Mark the rowset file and the current job as failed
			updateLoadedFilesFailed(exceptionMsg);
			if (null != m_jobHistory) {
				m_jobHistory.updateJobFailed(exceptionMsg);
			} else {
				// Create a job history entry. it might be possible that we will
				// create a few entries in that table all describing an error
				// that occured in the rowset file, but who said things are easy?
				JobHistory errorJH = m_jobGroup.getNewJobHistory(m_instanceCode,
					(m_tableName == null ? "N/A" : m_tableName),"LOAD");
				errorJH.updateJobFailed(exceptionMsg);
			}
		} catch (Exception sqlE) {
			// Log the message and continue with whatever we have been already doing
			log.info("2050037",sqlE.getMessage(),new Object[] {sqlE.getMessage()},sqlE);
		}
		// Update our internal variable
		updateLoaderError(se);

		// With continue-on-error the rest of the current rowset is ignored and parsing goes on.
		// The connection was rolled back above but stays open, so later rowsets still load on it.
		if (m_continueOnError) {
			// Proceed to the next rowsets file
			m_skipToNextRowset = true;
			// Notify MS center with error code
			int currInst = (getLastInstanceId() != 0 && getLastInstanceId() != -1
				? getLastInstanceId() : m_instanceCode);
			String rowNum = ((getCurrentElement() == "row") ? " on row " + getCurrentRowNo() : "");
			log.log(Level.SEVERE,"2050067",null,
				new Object[] {
					new Integer(m_jobGroup.getAlarmId()),
					getCurrentTableName(),
					getCurrentElement(),
					new Integer(getCurrentRowsetNo()),
					rowNum,
					new Integer(currInst),
					"Continuing to next rowset"},
				new Object[] { se },
				null,
				null,
				null,
				currInst,
				null,
				false);
			return;
		} else {
			// Without continue-on-error the connection is rolled back and freed before the
			// exception ends the parse.
			closeHandler();
		}
		if (se instanceof SAXException) {
			// Don't create a new object if it is a SAX one
			throw (SAXException)se;
		} if ( se instanceof Exception ) {
			throw new SAXException(
				log.getMSGTranslation("2050078",null,new Object[] { exceptionMsg }), (Exception) se );
		} else {
			throw new SAXException(
				log.getMSGTranslation("2050078",null,new Object[] { exceptionMsg }), new Exception(se));
		}
	} // End of handleException

	/**
	 * A method that updates the LoaderError instance of the failed load (if never
	 * created then creates one)
	 */
	protected void updateLoaderError(Throwable se)
	{
		if (null == m_loadError) {
			// This should never happen since m_loadError is initialized when
			//   a new rowset has been loaded
			m_loadError = new LoaderError(m_tableName, false, se, null);
			m_loadResult.add(m_loadError);
		}
		// Update the new details of the load error
		m_loadError.setEndedOK(false);
		m_loadError.setException(se);
	} // End of updateLoaderError

	/**
	 *
	 * A method that updates that the current rowset failed to load
	 * @param exceptionMsg the exception that occured
	 */
	protected void updateLoadedFilesFailed(String exceptionMsg)
	{
		// Nothing is recorded for a rowset without a name, or once a successful load has cleared
		// m_rowsetName.
		if (m_rowsetName != null) {
			//if we had an exception anywhere then we update the DB with the error
			try	{
				LoadedFiles lf = new LoadedFiles(m_instanceCode, m_productCode, m_technology, m_serverName);
				lf.updateFileFailed(m_rowsetName, exceptionMsg);
			} catch (Exception e) {
				// it don't matter that we couldn't update this entry
			}
		}
	} // End of updateLoadedFilesFailed

	public int getLastInstanceId()
	{
		if (m_handler != null && m_handler instanceof SAXStatisticsBatchLoaderHandler) {
			return ((SAXStatisticsBatchLoaderHandler)m_handler).getInstanceId();
		}
		// 0 means no statistics handler is active; callers treat 0 and -1 as unknown and fall back
		// to the instance code.
		return 0;
	} // End of getLastInstanceId

	public String getLastRowsetName()
	{
		return m_rowsetName;
	}

	/**
	 * A method that indicates that this file can be reloaded,
	 *   for the time being this is just work for the loaded tables
	 *
	 *
	 * @param errMsg A message that describe the reason for this rowset to fail
	 */
	void updateLoadFailed(String errMsg)
	{
		// Only the controller entry and the job history change here; LoadedFiles and the
		// connection are left as they are.
		try {

			// Remove item from list
			m_lc.removeEntry(Integer.toString(hashCode()));

			if (m_jobHistory != null) {
				// Update job as a failure
				m_jobHistory.updateJobFailed(errMsg);
			}

		} catch (Exception ex) {
			// It doesn't matter that we couldn't remove the entry, we are in
			//   any case going to delete this file
		}
	} // End of updateLoadFailed


	/**
	 * The default action in case a fatal error occur.
	 *
	 * @param e The Fatal Error exception
	 *
	 * @throws SAXException Occurs in case there was a problem with the SAX parsing process
	 */
	public void fatalError(SAXParseException e) throws SAXException
	{
		log.log(Level.WARNING,"In the fatalError "+ e.getMessage());
		// A fatal parse error goes through the same path as load errors, so with continue-on-error
		// nothing is thrown from here.
		handleException(e);
	}

	/**
	 * Release 2nd level locks 
	 *
	 */
	public void releaseLocks(){
		// then we have a locks mgr
		if ( m_handler != null && m_handler instanceof SAXStatisticsBatchLoaderHandler ) {
				// Unlike handleException, which releases only share locks, this releases both
				// share and exclusive locks.
				m_handler.getPartitionLockManagerHolder().releaseShareAndExclusive();
		}		
	}	

} // End of class RowsetsHandler
