/*
 * Builds a text command file of key=value lines, sends it to the external data retriever, and then
 * reads the binary reply record by record. The command lines come either from the fields set by a
 * constructor or from a caller-supplied set of ready-made lines. execute() writes the command text
 * either into an in-memory buffer that one ClientRequestor round trip sends, or straight to
 * caller-supplied debug streams, and then opens dataInputStream on the reply. Callers then
 * alternate getNextRecord() or the getNext*Param readers, which share the cursor state in
 * recordKind, recordDataKind and byteBuffer. END and ERROR records set errorCode and endOfData,
 * and close() turns any outcome other than zero into an exception.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeErrorException;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.StatsBreakdown;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.PssSqlProcess;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Helper class for invoking pss_data_retriever and extracting the resulting data.
 * To invoke pss_data_retriever, call this class constructor and execute()
 * within a try/catch statement. If a PssInspectRunTimeException is thrown, the process
 * of invoking the external process failed.
 */
final class InspectDataRetriever {
	public final static int SCAN_BIT_NUM = 13;
	/**
	 * Zero-based bit positions, one per entity kind, running from TASK at 0 to STMT-EXEC at 13.
	 */
	public final static int TASK_ENTITY_BIT = 0;
	public final static int SQL_ENTITY_BIT = 1;
	public final static int IO_ENTITY_BIT = 2;
	public final static int COLLECTION_ENTITY_BIT = 3;
	public final static int CYCLE_ENTITY_BIT = 4;
	public final static int SYMM_UNIT_ENTITY_BIT = 5;
	public final static int SYMM_DIR_SA_ENTITY_BIT = 6;
	public final static int SYMM_DIR_DA_ENTITY_BIT = 7;
	public final static int SYMM_DIR_RA_ENTITY_BIT = 8;
	public final static int SYMM_DEV_ENTITY_BIT = 9;
	public final static int SYMM_HYPER_ENTITY_BIT = 10;
	public final static int SYMM_PORT_ENTITY_BIT = 11;
	public final static int SYMM_RAID_GROUP_ENTITY_BIT = 12;
	public final static int STMT_EXEC_ENTITY_BIT = 13;
	
	/**
	 * Values of the kind written on the source= line by execute(); in this class only the
	 * collection-command constructor assigns one to sourceType.
	 */
	public final static String SOURCE_TYPE_HIST = "HIST";
	public final static String SOURCE_TYPE_SQL_TEXT = "SQL-TEXT";
	public final static String SOURCE_TYPE_CURRENT_SESSION =
		"CURRENT";
	public final static String SOURCE_TYPE_HIST_FILES =
		"HIST-FILES";
	public final static String SOURCE_TYPE_COLLECTIONS =
		"COLLECTIONS";
	public final static String SOURCE_TYPE_SYMM_HIST =
		"SYMM-HIST";
	public final static String SOURCE_TYPE_HIST_FILE_MAP =
		"HIST-FILE-MAP";
	public final static String SOURCE_TYPE_COLLECTION_CMD =
		"COLLECTION-CMD";
    public final static String SOURCE_TYPE_CURRENT_IO = 
		"CURRENT-IO";
	
	/**
	 * Strings of the kind sent on the scan-mode= line. execute() writes that line only when
	 * requestType is not empty.
	 */
	public final static String REQUEST_TYPE_TASK = "TASK";
	public final static String REQUEST_TYPE_SQL = "SQL";
	public final static String REQUEST_TYPE_STMT_EXEC = "STMT-EXEC";
	public final static String REQUEST_TYPE_IOWAIT = "IOWAIT";
	public final static String REQUEST_TYPE_CYCLE = "CYCLE";
	public final static String REQUEST_TYPE_COLLECTION = "COLLECTION";
	public final static String REQUEST_TYPE_SYMM_UNIT = "SYMM-UNIT";
	public final static String REQUEST_TYPE_SYMM_DIR_SA = "SYMM-DIR-SA";
	public final static String REQUEST_TYPE_SYMM_DIR_DA = "SYMM-DIR-DA";
	public final static String REQUEST_TYPE_SYMM_DIR_RA = "SYMM-DIR-RA";
	public final static String REQUEST_TYPE_SYMM_DEV = "SYMM-DEV";
	public final static String REQUEST_TYPE_SYMM_HYPER = "SYMM-HYPER";
	public final static String REQUEST_TYPE_SYMM_PORT = "SYMM-PORT";
	public final static String REQUEST_TYPE_SYMM_RAID_GROUP = "SYMM-RAID-GRP";
	
	/**
	 * Starts empty, so no scan-mode= line is written unless the collection-command constructor has
	 * appended the command name.
	 */
	private final StringBuffer requestType = new StringBuffer("");
	/**
	 * Receives the encoded command text in non-debug mode; execute() sends its bytes as a whole
	 * once the writer has been flushed.
	 */
	private final ByteArrayOutputStream dataRetDynamicOs =
		new ByteArrayOutputStream();
	/**
	 * Supplies the environment lines and the path separator that execute() writes into the command
	 * text.
	 */
	private final PssSqlProcess proc;
	/**
	 * Left null by the debug constructor, which talks through debugIs and debugOs instead of a
	 * requestor.
	 */
	private final ClientRequestor dataRetRequestor;
	private final String oracleSid;
	private final String hostName;
	private final String databaseId;
	/**
	 * Chooses between the requestor round trip and the caller's own streams, both when writing the
	 * command and when opening the reply stream.
	 */
	private final boolean debugMode;
	private final InputStream debugIs;
	private final OutputStream debugOs;
    /**
     * When not null, its entries replace every generated parameter line. Each entry must be a
     * String, because execute() casts it and writes it as one full line.
     */
    private HashSet paramsTable = null;
    private String sourceType = null;
    private boolean parentSqlInd = false;
    private boolean insightRetrieval = false;
    private boolean pwRetrieval = false;
    private boolean extractFile = false;
    private String ignorePreciseUser = null;
	/**
	 * Each element's toString() is upper-cased and joined with commas onto a single group-by=
	 * line.
	 */
	private Vector groupByVector = null;
    private String currentEntity = null;
    /**
     * The value 0x0 means unset. Any other char is appended as a character, not as a number.
     */
    private char summaryLevel = 0x0;
    /**
     * From here on, -1 for numbers and null for references mean "not set", and execute() skips the
     * matching line.
     */
    private int maxSqlTextLen = -1;

    private int collectionId = -1;
    private String collectionName = null;
    private int collectionDuration = -1;
    private int collectionFreeFsSpace = -1;
    private String collectionLogicalOperator = null;
    private PssPvCollectionParametersProcessor.CollectionScheduleType collectionScheduleType = null;
    private Vector collectionEntitiesVector = null;
    private String startDate = null;
    private String endDate = null;
    private String sqlLikePattern = null;
    private String symmUnitName = null;
    private String symmDirName = null;
    private String symmDevName = null;
    private int symmDirectorType = -1;
    private String[] stmtHashList = null;
    private String mappingFileName = null;
    private String mappingFsName = null;
    private String mappingLvName = null;
    private String mappingPdevName = null;
    private String mappingDevice = null;
    /**
     * A long, so that execute() formats it with Long.toString rather than as an int.
     */
    private long contextBase = -1;
    private int contextWrapSession = -1;
	private String lockedSessionOraPid = null;
    private String sqlsSid = null;

	/**
	 * Starts with the default encoding for the oracle kind. execute() replaces it with the one
	 * mapped from nls-charset, except for the "symmetrx" SID.
	 */
	private String encoding = PssLanguageEncoding.getDefualtEncoding("oracle");

    /**
     * Counts TYPE, table-definition and field-definition records. It is used only in log and error
     * text, to show how far the stream got.
     */
    private int totalRecordTypeCount = 0;
    /**
     * Set only by execute(), so every reader method needs execute() to have run first.
     */
    private DataInputStream dataInputStream = null;
    /**
     * Set by an END or an ERROR record. isEndOfData() returns it.
     */
    private boolean endOfData = false;
    /**
     * -1 until an END record sets 0 or an ERROR record sets the code it carries. close() treats -1
     * as abnormal termination.
     */
    private int errorCode = -1;
    private String errorMsg = "";
	/**
	 * errorMsgParamsCount and errorMsgParams hold the length-prefixed strings that follow the
	 * message in an ERROR record.
	 */
	private int errorMsgParamsCount = 0;
	private String[] errorMsgParams = null;

	/**
	 * Message codes for the requestor. The constructor picks one from the number-bits and
	 * cpu-architecture global parameters.
	 */
	private static final String OR_DATA_RET_MSG_CODE = "or-data-ret";
	private static final String OR_DATA_RET_64_MSG_CODE = "or-data-ret-64";
	private static final String OR_DATA_RET_IA64_MSG_CODE = "or-data-ret-IA64";
	
	/** pss_data_retriever output record kinds */
	private static final int DR_REC_TYPE = 0x0101;
	/**
	 * Each record starts with an unsigned 16-bit kind, compared with these values, followed by an
	 * unsigned 16-bit length word.
	 */
	private static final int DR_REC_DATA = 0x0202;
	private static final int DR_REC_ERROR = 0x0303;
	private static final int DR_REC_COMMENT = 0x0404;
	private static final int DR_REC_TAB_DEF = 0x0505;
	private static final int DR_REC_TAB_FLD_DEF = 0x0606;
	private static final int DR_REC_PAUSE = 0x0707;
	private static final int DR_REC_END = 0x7f7f;

    /**
     * Sized to the largest value an unsigned 16-bit length can hold, so any length-prefixed name,
     * comment, definition or message read into it fits.
     */
    private byte[] byteBuffer = new byte[65535];
    /**
     * The kind of the last record that getNextRecord() returned. Every reader and predicate checks
     * it.
     */
    private int recordKind = 0;
    /**
     * The length word from the last record header, kept for the trace log.
     */
    private int recordLen = 0;
    private int recordType = -1;
    /**
     * For a DATA record, the field kind that follows the header. Each typed reader accepts only
     * certain kinds.
     */
    private int recordDataKind = 0;
	/**
	 * Replaced by each table-definition record, so it holds the most recent table name.
	 */
	private String tableDefName = "";
	/**
	 * Field definitions are appended from every field-definition record read; nothing in this
	 * class clears the list.
	 */
	private ArrayList tableDefArray = new ArrayList();
	
	/**
	 * Field kinds compared with recordDataKind. For example, getNextIntParam takes only INT16 or
	 * INT32, and getNextLongParam also takes INT64.
	 */
	private static final int DR_REC_FKIND_STR = 0x1010;
	private static final int DR_REC_FKIND_INT16 = 0x1111;
	private static final int DR_REC_FKIND_INT32 = 0x1212;
	private static final int DR_REC_FKIND_INT64 = 0x1313;
	private static final int DR_REC_FKIND_FLOAT32 = 0x1414;
	private static final int DR_REC_FKIND_SQL_STR = 0x1515;
	private static final int DR_REC_FKIND_INT32_ARRAY = 0x1616;
	private static final int DR_REC_FKIND_FLOAT_ARRAY = 0x1717;
	private static final int DR_REC_FKIND_BIT_VECTOR = 0x1818;
	
	/**
	 * Type codes compared with recordType through isOfType(). getRecordType() returns them in
	 * decimal, for example 0x3030 gives "12336".
	 */
	public static final int DR_REC_TYPE_TASK = 0x3030; /* '00' */
	public static final int DR_REC_TYPE_SQL = 0x3131; /* '11' */
	public static final int DR_REC_TYPE_STMT_EXEC = 0x3232;
	public static final int DR_REC_TYPE_IOWAIT = 0x3333;
	public static final int DR_REC_TYPE_SLICE = 0x3434;
	public static final int DR_REC_TYPE_COLLECTION = 0x3535;
	public static final int DR_REC_TYPE_CYCLE = 0x3636;
	public static final int DR_REC_TYPE_EXTRACT_FILE = 0x3737;
	public static final int DR_REC_TYPE_CURRENT = 0x3838;
	public static final int DR_REC_TYPE_HIST_FILE = 0x3939;
	public static final int DR_REC_TYPE_ORA_FILE_LV_INFO = 0x3A3A;
	public static final int DR_REC_TYPE_SYMM_UNIT = 0x3B3B;
	public static final int DR_REC_TYPE_SYMM_UNIT_CFG = 0x3C3C;
	public static final int DR_REC_TYPE_SYMM_DEV = 0x3D3D;
	public static final int DR_REC_TYPE_SYMM_DEV_CFG = 0x3E3E;
	public static final int DR_REC_TYPE_SYMM_DIR = 0x3F3F;
	public static final int DR_REC_TYPE_SYMM_DIR_CFG = 0x4040;
	public static final int DR_REC_TYPE_SYMM_HYPER_CFG = 0x4141;
	public static final int DR_REC_TYPE_SYMM_PORT_CFG = 0x4242;
	public static final int DR_REC_TYPE_SQLSTAT = 0x4343;
	public static final int DR_REC_TYPE_OBJECT = 0x4444;
	public static final int DR_REC_TYPE_SMARTUNE_FEVENT = 0x4545;
	public static final int DR_REC_TYPE_SMARTUNE_BEVENT = 0x4646;
	public static final int DR_REC_TYPE_EVENT = 0x4747;
	public static final int DR_REC_TYPE_ROW = 0x4848;
	public static final int DR_REC_TYPE_FINAL = 0x4F4F;
	
	/**
	InspectDataRetriever constructor for debug purpose.
	The user should provide streams connected to pss_data_retriever;
	execute() is invoked by this constructor.
	
	@param dataIs	the InputStream connected to pss_data_retriever
	@param dataOs	the OutputStream connected to pss_data_retriever
	@param host		Params
	@param sid		Params
	*/
	public InspectDataRetriever(InputStream dataIs,
		OutputStream dataOs, String host, String sid)
	{
		// Debug constructor: the caller's streams stand in for the requestor. Because execute()
		// runs at the end of this constructor, the reply can be read as soon as the object exists,
		// and paramsTable is still null when the command is written.
		PssOracleFpLoggers.guiLogger.fine("host=" + host + "," + "sid=" + sid);
		hostName = host;
		oracleSid = sid;
		databaseId = SharedUtilities.getDatabaseId(hostName, oracleSid);
		if (PssHelperFileParams.debugMessages)
			SharedUtilities.debugPrintln(
				"InspectDataRetriever:InspectDataRetriever debug mode");
		// Makes execute() write to debugOs and read from debugIs.
		debugMode = true;
		debugIs = dataIs;
		debugOs = dataOs;
		dataRetRequestor = null;
		// Built here as well, because execute() needs its environment lines and path separator in
		// both modes.
		proc = new PssSqlProcess(host, sid);
		// Runs last, after every final field it reads has been assigned.
		execute();
	}
	
	/**
	InspectDataRetriever creates ekeleton of requestor attached to
	pss_data_retriever, the user needs to call execute to send parameters
	to pss_data_retriever.
	
	@param host		host on which pss_data_retriever should be
					invoked by precise_server
	@param sid		Params
	*/
	public InspectDataRetriever(String host, String sid) {
		// Builds the requestor but sends nothing. The caller sets up any further state and then
		// calls execute() once.
		PssOracleFpLoggers.guiLogger.fine("host=" + host + "," + "sid=" + sid);
		hostName = host;
		oracleSid = sid;
		databaseId = SharedUtilities.getDatabaseId(hostName, oracleSid);
		debugMode = false;
		debugIs = null;
		debugOs = null;
		// Requestor alias built from the host name, for example host "db1" gives
		// "/server_n_code/db1/IN".
		String alias = "/server_n_code/" + host + "/IN";
		PssOracleFpLoggers.guiLogger.fine("alias=" + alias);
		GlobalParams gp = GlobalParamsMgr.getParams(hostName, oracleSid);
		String oracleBits = gp.getParam("number-bits");
		String cpuArchitecture =
			gp.getParam("cpu-architecture");
		// Message code choice: number-bits "64" picks the 64 code, and cpu-architecture "ia64"
		// (case ignored) then picks the IA64 code instead. "32" keeps the base code. Any other
		// value is logged as severe and also keeps the base code.
		String msgCode = OR_DATA_RET_MSG_CODE;
		if (oracleBits.equals("64")) {
			msgCode = OR_DATA_RET_64_MSG_CODE;
			if (cpuArchitecture.equalsIgnoreCase("IA64"))
				msgCode = OR_DATA_RET_IA64_MSG_CODE;
		} else if (!oracleBits.equals("32")) {
			PssOracleFpLoggers.guiLogger.log(Level.SEVERE, "5004116", null,
			new Object[] {"number-bits", oracleBits});
		}
		// Both failure types from the requestor are wrapped in PssInspectRunTimeException, so a
		// failed setup leaves no object behind.
		try {
			dataRetRequestor = new ClientRequestor(msgCode,
				alias);
		} catch (CommunicationException ce) {
			throw new PssInspectRunTimeException("InspectDataRetriever:"
				+ "InspectDataRetriever - I3 communication error ", ce);
		} catch (PssInternalException ie) {
			throw new PssInspectRunTimeException("InspectDataRetriever:"
				+ "InspectDataRetriever - I3 internal error ", ie);
		}
		// Assigned after the requestor, so it is only built when the requestor was created.
		proc = new PssSqlProcess(host, sid);
	}
	
   /**
	* InspectDataRetriever creates ekeleton of requestor attached to
	* pss_data_retriever with parameters table, the user needs to call execute to send parameters
	* to pss_data_retriever.
	*
	* @param host		host on which pss_data_retriever should be
	*					invoked by precise_server
	* @param sid		Params
	* @param newParamsTable  Container with parameters
	*/
    public InspectDataRetriever(String host, String sid, HashSet newParamsTable)
	{
		// Runs the plain constructor first, so the requestor exists before the table is attached.
		this(host, sid);
		// HashSet iteration order is not defined, so the order of these lines in the command text
		// can vary.
		paramsTable = newParamsTable;
		PssOracleFpLoggers.guiLogger.fine("paramsTable=" + paramsTable);
	}
	
	/**
	InspectDataRetriever creates ekeleton of requestor attached to
	pss_data_retriever, the user needs to call execute to send parameters
	to pss_data_retriever.
	
	@param host		host on which pss_data_retriever should be
					invoked by precise_server	
	@param sid		Params
    @param collectionCommand
    @param cmdCollectionId
    @param cmdCollectionName
    @param cmdDuration
    @param cmdfreeFsSpace
    @param cmdLogicalOperator
    @param cmdCollectionScheduleType
    @param cmdEntitiesVector
	*/
	public InspectDataRetriever(String host, String sid, 
		String collectionCommand,
		int cmdCollectionId,
		String cmdCollectionName,
		int cmdDuration,
		int cmdfreeFsSpace,
		String cmdLogicalOperator,
		PssPvCollectionParametersProcessor.CollectionScheduleType cmdCollectionScheduleType,
		Vector cmdEntitiesVector)
	{
		// Reuses the plain constructor for the requestor and encoding setup, then records the
		// collection settings for execute() to write.
		this(host, sid);
		PssOracleFpLoggers.guiLogger.fine("collectionCommand=" + collectionCommand + "," +
			"cmdCollectionId=" + cmdCollectionId + "," +
			"cmdCollectionName=" + cmdCollectionName + "," +
			"cmdDuration=" + cmdDuration + "," +
			"cmdfreeFsSpace=" + cmdfreeFsSpace + "," +
			"cmdLogicalOperator=" + cmdLogicalOperator + "," +
			"cmdCollectionScheduleType=" + cmdCollectionScheduleType + "," +
			"cmdEntitiesVector=" + cmdEntitiesVector +
			", database Id=" + databaseId);
        // Fixes the source= line to COLLECTION-CMD for this request.
        sourceType = SOURCE_TYPE_COLLECTION_CMD;
        collectionId = cmdCollectionId;
        collectionName = cmdCollectionName;
        collectionDuration = cmdDuration;
        collectionFreeFsSpace = cmdfreeFsSpace;
        collectionLogicalOperator = cmdLogicalOperator;
        collectionScheduleType = cmdCollectionScheduleType;
        collectionEntitiesVector = cmdEntitiesVector;
		// The command name becomes the scan-mode= value, because execute() writes requestType
		// whenever it is not empty.
		requestType.append(collectionCommand);
	}
	
	/**
	 * Writes the string into the BufferedWriter and logs it
	 * @param writer
	 * @param str
	 * @param addNewLine
	 * @throws IOException
	 */
	private void writeAndLog(BufferedWriter writer, String str, boolean addNewLine) throws IOException {
		// Logs the text without the newline. Passing addNewLine false lets several calls build one
		// line, as the group-by and stmt-hash-list lines do.
		writer.write(str);
		PssOracleFpLoggers.guiLogger.fine(str);
		if (addNewLine)
			writer.write('\n');
	}

	
	/**
	InspectDataRetriever validates it got the right parameter name.
	
	@param paramName		the param to validate
	*/
	private void validateParamName(String paramName)
	{
		try {
			// Layout: an unsigned 16-bit length, then that many name bytes, which come right
			// before the value.
			int paramNameLen = dataInputStream.readUnsignedShort();
			// Only with full data checks are the name bytes decoded and compared. Otherwise they
			// are read and dropped, so the stream stays aligned on the value either way.
			if (PssHelperFileParams.fullDataChecks) {
				dataInputStream.readFully(byteBuffer, 0, paramNameLen);
				String readParamName =
					new String(byteBuffer, 0, paramNameLen);
				if (!readParamName.equals(paramName))
					throw new PssInspectRunTimeException("InspectDataRetriever:" +
						"validateParamName - Expected parameter " +
						paramName + ", got parameter " +
						readParamName +  " totalRecordTypeCount=" +
						totalRecordTypeCount +
						", database Id=" + databaseId);
			} else {
				dataInputStream.readFully(byteBuffer, 0, paramNameLen);
			}
		} catch (EOFException eofe) {
			// On end of stream, close() decides: it throws unless an END record has already set
			// errorCode to 0.
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:validateParamName" +
				" - I/O error" +
				" totalRecordTypeCount=" + totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
	}
	
	public int getRecordKind() {
		return recordKind;
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public String getTableDefName() {
		return tableDefName;
	}
	
	public ArrayList getTableDefArray() {
		return tableDefArray;
	}
	
	/**
	Should be called after the constructor, when parameters are received
	by the data retriever and before trying to extract the output data.
	
	Note that this method starts the execution of pss_data_retriever
	and should only be invoked once.
	*/
	public void execute() {
		// Writes the whole command text, flushes it, and then opens dataInputStream on the reply.
		// The command goes out once, and the reply stream is replaced on each call.
		PssOracleFpLoggers.guiLogger.fine("Started");
		/* first, get the encoding form the global params */
		GlobalParams gp = null;
		// For "symmetrx" only host-level parameters are fetched and the default encoding is kept.
		// Otherwise the instance's nls-charset chooses the encoding.
		if (oracleSid.equals("symmetrx"))
			gp = GlobalParamsMgr.getParams(hostName);
		else {
			gp = GlobalParamsMgr.getParams(hostName, oracleSid);
			String charSet = gp.getParam("nls-charset");
			encoding = PssLanguageEncoding.getEncoding("oracle", charSet);
			PssOracleFpLoggers.guiLogger.fine("Using encoding " + encoding +
				", database Id=" + databaseId);
		}
		/* verify that the encoding is supported */
		try {
			// The result is discarded; encoding the name with itself only proves the charset
			// exists, so an unknown charset fails here before anything is written.
			encoding.getBytes(encoding);
		} catch (UnsupportedEncodingException uee) {
			throw new PssInspectRunTimeException("InspectDataRetriever:" +
				"execute - Illegal Encoding " +
				encoding + ", database Id=" + databaseId, uee);
		}
		// create the parameters writer
		PssOracleFpLoggers.guiLogger.fine("step 1, database Id=" + databaseId);
		BufferedWriter writer;
		// Non-debug output is buffered in memory for one send. Debug output goes straight to the
		// caller's stream.
		if (!debugMode) {			
			try {
				writer = new BufferedWriter(
					new OutputStreamWriter(dataRetDynamicOs, encoding));
			} catch (UnsupportedEncodingException uee) {
				throw new PssInspectRunTimeException("InspectDataRetriever:" +
					"execute - OutputStreamWriter Illegal Encoding " +
					encoding + ", database Id=" + databaseId, uee);
			}
		} else {
			try {
				writer = new BufferedWriter(
					new OutputStreamWriter(debugOs, encoding));
			} catch (UnsupportedEncodingException uee) {
				throw new PssInspectRunTimeException("InspectDataRetriever:" +
					"execute - OutputStreamWriter Illegal Encoding " +
					encoding + ", database Id=" + databaseId, uee);
			}
		}
		PssOracleFpLoggers.guiLogger.fine("step 2, database Id=" + databaseId);
		// write parameters to pss_data_retriever
		try {
			/* the SID is written only for host types 1 to 4 */
			if (PssHostType.getHostType(hostName) == PssHostType.HOST_WINDOWS_NT ||
				PssHostType.getHostType(hostName) == PssHostType.HOST_WINDOWS_2000 ||
				PssHostType.getHostType(hostName) == PssHostType.HOST_WINDOWS_XP ||
				PssHostType.getHostType(hostName) == PssHostType.HOST_WINDOWS_2003) {
				writeAndLog(writer, oracleSid, true);
		    }
		    /* 
		     * write environment parameters
		     */	    
		    Vector envVarsVector = proc.getEnvVector();
			// Each environment entry is cast to String and written as its own line, before
			// end-of-parms.
			for (int i=0; i<envVarsVector.size(); i++) {
				String envVar = (String)envVarsVector.get(i);
				writeAndLog(writer, envVar, true);
			}

			// write pss-int-trace parameter
			writeAndLog(writer, "pss_int_trace=" +
                gp.getParam("pss-int-trace"), true);
			
			// Closes the environment section. Every line written after it is a command-file
			// parameter.
			writeAndLog(writer, "end-of-parms", true);
			PssOracleFpLoggers.guiLogger.fine("step 3");
			String pathSep = proc.getPathSep();
			// Relative working directory built with the process path separator, for example "/"
			// and SID ORCL give "work-dir=./products/oracle/ORCL/etc".
			writeAndLog(writer, "work-dir=." + pathSep + "products" +
				pathSep + "oracle" + pathSep +
				oracleSid + pathSep + "etc", true); 
			writeAndLog(writer, "#", true);
			writeAndLog(writer, "# command file for pss_data_retriever", true);
			// With a parameters table, none of the field-driven lines below are written, not even
			// the source= line.
			if (paramsTable != null) {
				// There is a parameters table;
				// each entry is a complete "parameter=value" line
				Iterator paramsTableItr = paramsTable.iterator();
				while (paramsTableItr.hasNext()) {
					String drCmd = (String)paramsTableItr.next();
					writeAndLog(writer, drCmd, true);
				}
			} else {
				// build the parameters list
				writeAndLog(writer, "source=" + sourceType, true);			
				// Written only when a scan mode was appended, which this class does only in the
				// collection-command constructor.
				if (requestType.length() > 0) {
					writeAndLog(writer, "scan-mode=" + requestType, true);
				}
				if (currentEntity != null) {
					writeAndLog(writer, "current-entity=" +
						currentEntity, true);
				}
				// The char is concatenated as a character, so 'S' is written as "summary-level=S".
				if (summaryLevel != 0x0)
					writeAndLog(writer, "summary-level=" + summaryLevel, true);
				// Joins the elements upper-cased with commas and no trailing comma. For example
				// ["sql", "user"] becomes "group-by=SQL,USER", and the empty writeAndLog call
				// afterwards ends the line. Locale.ENGLISH keeps case mapping the same under every
				// default locale.
				if (groupByVector != null && groupByVector.size() > 0) {
					writeAndLog(writer, "group-by=", false);
					for (int i=0; i<groupByVector.size(); i++) {
						writeAndLog(writer, groupByVector.get(i).toString()
							.toUpperCase(Locale.ENGLISH) + (i+1 == groupByVector.size() ? "" : ","), false);
					}
					
					// terminate the group-by line
					writeAndLog(writer, "", true);
				}
				// From here on, each optional line appears only when its field differs from the -1
				// or null default.
				if (maxSqlTextLen != -1)
					writeAndLog(writer, "max-sql-text-len=" +
						Integer.toString(maxSqlTextLen),true);

				// Collection id, name, duration and free space are each written only when set. The
				// collection-command constructor sets them from its arguments.
				if (collectionId != -1)
					writeAndLog(writer, "collection-id=" +
						Integer.toString(collectionId), true);
				if (collectionName != null)
					writeAndLog(writer, "collection-name=" +
						collectionName, true);
				if (collectionDuration != -1)
					writeAndLog(writer, "collection-duration=" +
						Integer.toString(collectionDuration), true);
				if (collectionFreeFsSpace != -1)
					writeAndLog(writer, "collection-free-fs-space=" +
						Integer.toString(collectionFreeFsSpace), true);
				// The operator line is written only together with the entity list.
				if (collectionEntitiesVector != null) {
					if (collectionLogicalOperator != null)
						writeAndLog(writer, "collection-operator=" +
							collectionLogicalOperator, true);
					for (int i=0; i<collectionEntitiesVector.size(); i++) {
						PssPvCollectionParametersProcessor.CollectionEntityType entity =
							(PssPvCollectionParametersProcessor.CollectionEntityType)collectionEntitiesVector.get(i);
						// An entity with both include and exclude set yields two collection-entity
						// lines, the include line first.
						if (entity.include != null)
                            writeAndLog(writer, 
                                "collection-entity=" +
								entity.getIncludeString(),true);
						if (entity.exclude != null)
							writeAndLog(writer, "collection-entity="
                                + entity.getExcludeString(),true);
					}
				}
				// Dates go out as whole seconds since the epoch. For example a start time of
				// 1,500,000 ms is written as "collection-schedule-start-date=1500".
				if (collectionScheduleType != null) {
					writeAndLog(writer,
						"collection-schedule-start-date=" +
						Long.toString(
								collectionScheduleType.startTime.getTime() / 1000L),true);
					// A cycle of -1 means no repeat, so the repeat end date is written only
					// together with a cycle.
					if (collectionScheduleType.cycle != -1) {
						writeAndLog(writer,
							"collection-repeat-cycle=" + Integer.toString(
								collectionScheduleType.cycle),true);
						writeAndLog(writer,
							"collection-repeat-end-date=" +
							Long.toString(
									collectionScheduleType.endTime.getTime() /1000L), true);
					}
				}
                // The boolean options are written as "=1" when true and left out when false.
                if (parentSqlInd)
                    writeAndLog(writer, "sql-parent=1", true);
				
				if (insightRetrieval)
					writeAndLog(writer, "insight-retrieval=1", true);
                if (pwRetrieval)
                    writeAndLog(writer, "pw-retrieval=1", true);

                if (extractFile)    
                    writeAndLog(writer, "extract-file=1", true);
                if (ignorePreciseUser != null)
                    writeAndLog(writer, "ignore-precise-user=" +
                        ignorePreciseUser, true);
                // The count comes first, then each item after a comma. For example {"a1", "b2"}
                // gives "stmt-hash-list=2,a1,b2".
                if (stmtHashList != null) {
                    /* the format is:
                       num-of-elements,list_items ...  */
                    writeAndLog(writer, "stmt-hash-list=" +
                        Integer.toString(stmtHashList.length), false);
                    for (int i=0; i<stmtHashList.length; i++) {
                        writeAndLog(writer, "," + stmtHashList[i], false);
                    }
                    writeAndLog(writer, "", true);
                }
                // The time range bounds are passed through as given strings, each written only
                // when not null.
                if (startDate != null)
                    writeAndLog(writer, "time-range-from=" +
                        startDate, true);
                if (endDate != null)
                    writeAndLog(writer, "time-range-to=" +
                        endDate, true);
                if (sqlLikePattern != null)
                    writeAndLog(writer, "sql-stmt-filter=" +
                        sqlLikePattern, true);
                // Storage unit, director and device filters. The director type uses -1 as its
                // unset value because it is an int.
                if (symmUnitName != null)
                    writeAndLog(writer, "symm-unit-id=" +
                        symmUnitName, true);
                if (symmDirName != null)
                    writeAndLog(writer, "symm-dir-name=" +
                        symmDirName, true);
                if (symmDirectorType != -1)
                    writeAndLog(writer, "symm-dir-type=" +
                        Integer.toString(symmDirectorType), true);
                if (symmDevName != null)
                    writeAndLog(writer, "symm-dev-name=" +
                        symmDevName, true);
                // Mapping filters, each written only when set.
                if (mappingFileName != null)
                    writeAndLog(writer, "mapping-file-name=" +
                        mappingFileName, true);
                if (mappingFsName != null)
                    writeAndLog(writer, "mapping-fs-name=" +
                        mappingFsName, true);
                if (mappingLvName != null)
                    writeAndLog(writer, "mapping-lv-name=" +
                        mappingLvName, true);
                if (mappingPdevName != null)
                    writeAndLog(writer, "mapping-pdev-name=" +
                        mappingPdevName, true);
                if (mappingDevice != null)
                    writeAndLog(writer, "mapping-device=" +
                        mappingDevice, true);
                // Both context values use -1 as unset. The base is formatted as a long.
                if (contextBase != -1)
                    writeAndLog(writer, "context-base=" +
                        Long.toString(contextBase), true);
                if (contextWrapSession != -1)
                    writeAndLog(writer, "context-wrap=" +
                        Integer.toString(contextWrapSession), true);
                if (lockedSessionOraPid != null)
                    writeAndLog(writer, "locked-orapid=" +
                        lockedSessionOraPid, true);
                if (sqlsSid != null)
                    writeAndLog(writer, "sqls-sid=" +
                        sqlsSid, true);
			}
			PssOracleFpLoggers.guiLogger.fine("step 4");
			// Without this flush, text could remain in the BufferedWriter and the encoder, and the
			// bytes sent or written to debugOs would be cut short.
			writer.flush();
			PssOracleFpLoggers.guiLogger.fine("step 5");
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:execute" +
				" - I/O error occured while trying to write parameters" +
				", database Id=" + databaseId, ioe);
		}
		
		PssOracleFpLoggers.guiLogger.fine("After writing input " +
			"to pss_data_retriever, database Id=" + databaseId);

		// The whole buffered command becomes one request, and the reply stream becomes the source
		// of all later reads.
		if (!debugMode) {
			try {
				ClientData dataRetInData =
					new ClientData(new ByteArrayInputStream(
						dataRetDynamicOs.toByteArray()));
				// Adds this call's round trip in milliseconds to the DrRequestDuration metric, so
				// the metric sums over all requests.
				long before = System.currentTimeMillis();
				ClientData dataRetOutData =
					dataRetRequestor.sendAndReceive(dataRetInData);
				long after = System.currentTimeMillis();
				long duration =
					StatsBreakdown.getMetricVal("DrRequestDuration");
				duration += (after - before);
				StatsBreakdown.setMetricVal(
					"DrRequestDuration", duration);
				// A 100000-byte buffer sits under the DataInputStream, because the readers take
				// many small fields one by one.
				dataInputStream = new DataInputStream(new BufferedInputStream(
					dataRetOutData.getReturnedInputStream(), 100000));
			} catch (CommunicationException ce) {
				// Fills in errorCode and the translated message, then throws with "server" paired
				// with the host name, the same shape checkErrorCode uses for this code.
				errorCode = InspectConstants.ERR_I3_COMM_ERR;
				errorMsg = 
					PssOracleFpLoggers.guiLogger.getMSGTranslation("-1",
				"I3 Communication Error. ~" +
				"#product-IN# #installation-INBA# on server " + hostName + " " +
				"might be down. ~" + "Make sure #product-IN# #installation-INBA# on " +
				hostName + " is up and running using #i3-UI# AdminPoint.",null);
				String i3ErrParamNames[] = new String[1];
				i3ErrParamNames[0] = "server";
				String i3errParamValues[] = new String[1];
				i3errParamValues[0] = hostName;
				throw new PssInspectRunTimeErrorException(errorCode, errorMsg,
					i3ErrParamNames, i3errParamValues, ce);
			} catch (PssInternalException e) {
				// Internal requestor failures are wrapped without setting errorCode.
				throw new PssInspectRunTimeException("InspectDateRetriver: " +
					"I3 internal error ", e);
			}
		} else {
			// Debug mode reads the reply from the caller's input stream with the same buffering.
			dataInputStream = new DataInputStream(new BufferedInputStream(
				debugIs, 100000));
		}
		
		PssOracleFpLoggers.guiLogger.fine("output is ready for reading, " +
			"database Id=" + databaseId);
	}
	
	private void validateDataLine() {
		// Called right after getNextRecord() by every typed reader, so a TYPE, PAUSE, END or ERROR
		// record where a value is expected raises an exception instead of being read as data.
		if (recordKind != DR_REC_DATA) {
			throw new PssInspectRunTimeException("InspectDataRetriever:" +
				"validateDataLine - Expecting data record, got " + 
				recordKind +
				" totalRecordTypeCount=" + totalRecordTypeCount +
				", database Id=" + databaseId);
		}
	}
	
	public String getRecordType() {
		// Valid only right after a TYPE record. The code is returned as a decimal string.
		if (recordKind == DR_REC_TYPE) {
			return Integer.toString(recordType);
		} else {
			throw new PssInspectRunTimeException("InspectDataRetriever:" +
				"getRecordType - not TYPE record: " + recordKind +
				" totalRecordTypeCount=" + totalRecordTypeCount +
				", database Id=" + databaseId);			
		}
	}
	
	/**
	 * Indicate whether the last record was and 'end' record
	 *
	 * @return Returns true if the itertion is complete and false otherwise
	 */
	public boolean isEndRecord() {
		// True only while the last record read was END. An ERROR record also ends the data, but
		// this returns false for it.
		return (recordKind == DR_REC_END);
	}
	
	/**
	 * Indciated whether the last record read was of the passed type
	 *
	 * @param type Ordinal of type to test ofType
	 *
	 * @return Returns true if the last record was of the passed type and
	 * false otherwise
	 */
	public boolean isOfType(int type) {
		// Like getRecordType, this throws when called on anything but a TYPE record, so callers
		// check the kind first.
		if (recordKind == DR_REC_TYPE) {
			return (recordType == type);
		} else {
			throw new PssInspectRunTimeException("InspectDataRetriever:" +
				"isOfType - not TYPE record: " + recordKind +
				" totalRecordTypeCount=" + totalRecordTypeCount +
				", database Id=" + databaseId);			
		}
	}
	
	/**
	Reads the next type, data, error, pause or end record from the data
	stream, skipping comment and table definition records.
	*/
	public void getNextRecord() {
		// Loops until it reaches a record the caller must act on. COMMENT, table-definition and
		// field-definition records are consumed inside the loop. Each pass reads the kind and
		// length words, then reads the rest according to the kind.
		boolean readNextRecord = true;
		while (readNextRecord) {
			try {
				recordKind = dataInputStream.readUnsignedShort();
				recordLen = dataInputStream.readUnsignedShort();
				PssOracleFpLoggers.guiLogger.finer("recordKind=" +
					recordKind + " recordLen=" + recordLen);
				switch (recordKind) {
					// Only the field kind is read here. The parameter name and value stay in the
					// stream for the typed reader that follows.
					case DR_REC_DATA: {
						recordDataKind = dataInputStream.readUnsignedShort();
						readNextRecord = false;
						break;
					}
					// The type word is stored for isOfType() and getRecordType(), and the record
					// is counted.
					case DR_REC_TYPE: {
						recordType = dataInputStream.readUnsignedShort();
						++totalRecordTypeCount;
						readNextRecord = false;
						break;
					}
					// Carries nothing after the header. It is returned to the caller without
					// changing any state.
					case DR_REC_PAUSE: {
						PssOracleFpLoggers.guiLogger.fine("Pause record detected"
							+ " totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
						readNextRecord = false;
						break;
					}
					// A clean finish: errorCode becomes 0, so a later close() or end-of-stream
					// passes without an exception.
					case DR_REC_END: {
						errorCode = 0;
						endOfData = true;
						PssOracleFpLoggers.guiLogger.fine("End record "
							+ "detected"
							+ " totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
						readNextRecord = false;
						break;
					}
					// Length-prefixed text that is only logged at finer level, then the loop goes
					// on to the next record.
					case DR_REC_COMMENT: {
						int recordCommentLen = dataInputStream.readUnsignedShort();
						dataInputStream.readFully(byteBuffer, 0, recordCommentLen);
						String recordComment =
							new String(byteBuffer, 0, recordCommentLen);
						PssOracleFpLoggers.guiLogger.finer("Comment detected: " +
							recordComment +
							" totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
						readNextRecord = true;
						break;
					}
					// The table name replaces tableDefName, and the loop continues, so callers see
					// only the following records.
					case DR_REC_TAB_DEF: {
						++totalRecordTypeCount;
						int recordTableNameLen = dataInputStream.readUnsignedShort();
						dataInputStream.readFully(byteBuffer, 0, recordTableNameLen);
						tableDefName =
							new String(byteBuffer, 0, recordTableNameLen);
						PssOracleFpLoggers.guiLogger.finer("Table def detected: " +
							tableDefName +
							" totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
						readNextRecord = true;
						break;
					}
					// Each definition string is parsed into a DataRetrieverFieldDef and appended
					// to tableDefArray.
					case DR_REC_TAB_FLD_DEF: {
						++totalRecordTypeCount;
						int recordFldDefLen = dataInputStream.readUnsignedShort();
						dataInputStream.readFully(byteBuffer, 0, recordFldDefLen);
						String fldDefStr =
							new String(byteBuffer, 0, recordFldDefLen);
						PssOracleFpLoggers.guiLogger.finer(
							"Table field def detected: " +
							fldDefStr +
							" totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
						DataRetrieverFieldDef newFldDef =
							new DataRetrieverFieldDef(fldDefStr);
						tableDefArray.add(newFldDef);
						readNextRecord = true;
						PssOracleFpLoggers.guiLogger.finer(
							"newFldDef=" + newFldDef);
						break;
					}
					// Layout: code, length-prefixed message, parameter count, then that many
					// length-prefixed strings. The record is returned so the caller can stop, and
					// close() or checkErrorCode() raises it.
					case DR_REC_ERROR: {
						errorCode = dataInputStream.readUnsignedShort();
						int errorMsgLen = dataInputStream.readUnsignedShort();
						dataInputStream.readFully(byteBuffer, 0, errorMsgLen);
						errorMsg = new String(byteBuffer, 0, errorMsgLen);
						errorMsgParamsCount = dataInputStream.readUnsignedShort();
						errorMsgParams = new String[errorMsgParamsCount];
						for (int i=0; i<errorMsgParamsCount; i++) {
							int errorParamMsgLen = dataInputStream.readUnsignedShort();
							dataInputStream.readFully(byteBuffer, 0, errorParamMsgLen);
							errorMsgParams[i] = new String(byteBuffer, 0, errorParamMsgLen);
						}
						endOfData = true;
						PssOracleFpLoggers.guiLogger.fine(
							"Error message detected: errorCode=" +
							Integer.toString(errorCode) +
							" errorMsg=" + errorMsg +
							" errorMsgParamsCount= " + errorMsgParamsCount +
							" totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
						readNextRecord = false;
						break;
					}
					// An unknown kind cannot be skipped, because its layout is unknown, so reading
					// stops with an exception.
					default:
						throw new PssInspectRunTimeException(
							"InspectDataRetriever:" +
							"getNextRecord - Invalid record type: " +
							recordKind + ", totalRecordTypeCount=" + totalRecordTypeCount +
							", database Id=" + databaseId);
				}
			} catch (EOFException eofe) {
				// close() throws unless errorCode is already 0. When it returns, the loop ends and
				// recordKind keeps the value from before.
				close();
				readNextRecord = false;
			} catch (IOException ioe) {
				throw new PssInspectRunTimeException("InspectDataRetriever:" +
					"getNextRecord" +
					" - I/O error" +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId, ioe);
			}
		}
	}
	
	/**
	Reads the next record and returns its integer parameter.
	Compares paramName with the passed parameters's name, if they do not
	match throws an exception.
	
	@param paramName	the parameter to return
	@return the integer parameter.
	*/
	public int getNextIntParam(String paramName) {
		// Stays -1 when end of stream is hit and close() does not throw. Otherwise it holds the
		// value read.
		int result = -1;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			switch (recordDataKind) {
				case DR_REC_FKIND_INT16:
					// INT16 values are read signed and widened. For example the bytes 0xFFFE give
					// -2.
					result = (int)dataInputStream.readShort();
					break;
				case DR_REC_FKIND_INT32:
					result = dataInputStream.readInt();
					break;
				default:
					throw new PssInspectRunTimeException(
						"InspectDataRetriever:" +
						"getNextIntParam - Invalid data type: " +
						recordDataKind +
						" totalRecordTypeCount=" + totalRecordTypeCount +
						", database Id=" + databaseId);
			}
		} catch (EOFException eofe) {
			// End of stream inside the value goes through close(), which throws unless an END
			// record has already been seen.
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextIntParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return result;
	}
	
	public long getNextLongParam(String paramName) {
		// Accepts all three integer widths and widens the shorter ones with the sign kept, so an
		// INT32 of -5 returns -5L.
		long result = -1;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			switch (recordDataKind) {
				case DR_REC_FKIND_INT16:
					result = (long)dataInputStream.readShort();
					break;
				case DR_REC_FKIND_INT32:
					result = (long)dataInputStream.readInt();
					break;
				case DR_REC_FKIND_INT64:
					result = dataInputStream.readLong();
					break;
				default:
					throw new PssInspectRunTimeException(
						"InspectDataRetriever:" +
						"getNextIntParam - Invalid data type: " +
						recordDataKind +
						" totalRecordTypeCount=" + totalRecordTypeCount +
						", database Id=" + databaseId);
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextIntParam " +
				"- I/O error" +
				" totalRecordTypeCount=" +
				totalRecordTypeCount +", database Id=" +
				databaseId, ioe);
		}
		return result;
	}
	
	/**
	Reads the next record and returns its SHV parameter.
	
	@param paramName	the parameter to return
	@return the long parameter.
	*/
	public long getNextShvParam(String paramName) {
		// Unlike getNextLongParam, only a 64-bit field is accepted here.
		long result = -1;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind == DR_REC_FKIND_INT64)
				result = dataInputStream.readLong();
			else {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextShvParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextShvParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return result;
	}
	
	public boolean getNextBooleanParam(String paramName) {
		// Any nonzero integer counts as true, for example 2 gives true. The INT16 and INT32 type
		// rules of getNextIntParam apply.
		return getNextIntParam(paramName) != 0;
	}
	
	public float getNextFloatParam(String paramName) {
		// Only FLOAT32 is accepted. The value stays -1 if end of stream is reached and close()
		// returns.
		float result = -1;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			switch (recordDataKind) {
				case DR_REC_FKIND_FLOAT32:
					result = dataInputStream.readFloat();
					break;
				default:
					throw new PssInspectRunTimeException("InspectDataRetriever:" +
						"getNextFloatParam - Invalid data type: " +
						recordDataKind +
						" totalRecordTypeCount=" + totalRecordTypeCount +
						", database Id=" + databaseId);
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextFloatParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return result;
	}
	
	/**
	Reads the next string parameter into the passed byte array.
	
	@param paramName	the parameter to return
	@param byteArray	output array where the string bytes will be stored
	@param arrayOffset	the offset in the output array
	@param maxSize		the maximal allowed string length
	@return the length of the string read.
	*/
	public int getNextStringBufferParam(String paramName,
		byte[] byteArray, int arrayOffset, int maxSize) {
		// Layout after the name: an unsigned 16-bit byte count, then the bytes. They are copied
		// raw into byteArray from arrayOffset onward.
		int actualStringLen = -1;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_STR) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextStringBufferParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			int stringSize = dataInputStream.readUnsignedShort();
			if (stringSize > 0) {
				// A string longer than maxSize is still read completely, so the exception can show
				// its decoded text in the current encoding.
				if (stringSize > maxSize) {
					dataInputStream.readFully(byteArray,
						arrayOffset, stringSize);
					String stringValue =
						new String(byteArray, arrayOffset, stringSize, encoding);
					throw new PssInspectRunTimeException(
						"InspectDataRetriever:" +
						"getNextStringBufferParam - String " +
						stringValue +
						" length is " +
						stringValue.length() +
						" more than max buffer length of " +
						maxSize +
						" totalRecordTypeCount=" +
						totalRecordTypeCount +
						", database Id=" + databaseId);
				} else {
					// Within the limit the bytes are copied as is. For example size 4 with maxSize
					// 10 fills byteArray[arrayOffset..arrayOffset+3] and returns 4.
					dataInputStream.readFully(byteArray,
						arrayOffset, stringSize);
					actualStringLen = stringSize;
				}
			} else {
				// An empty string writes nothing to byteArray and returns 0. The value -1 is
				// returned only when end of stream is hit and close() returns.
				actualStringLen = 0;
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextStringBufferParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return actualStringLen;
	}
	
	/**
	Reads the next record and returns its string parameter.
	
	@param paramName	the parameter to return
	@return the string parameter bytes, or null if the string is empty.
	*/
	public byte[] getNextStringBufferParam(String paramName) {
		// Returns a new array of exactly the string length. Callers must handle null for an empty
		// string.
		byte[] actualBuffer = null;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_STR) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextStringBufferParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			int stringSize = dataInputStream.readUnsignedShort();
			// With size 0 no bytes follow, so nothing more is read and null is returned.
			if (stringSize > 0) {
				actualBuffer = new byte[stringSize];
				dataInputStream.readFully(actualBuffer, 0, stringSize);
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextStringBufferParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return actualBuffer;
	} 
	
	/**
	Reads the next record and returns its integer array parameter.
	
	@param paramName	the parameter to return
	@return the integer array parameter.
	*/
	public int[] getNextIntArrayParam(String paramName) {
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_INT32_ARRAY) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextIntArrayParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			// Layout after the name: an unsigned 16-bit element count, then that many 32-bit ints.
			int arraySize = dataInputStream.readUnsignedShort();
			int[] result = new int[arraySize];
			// The count cannot be negative, so this rejects only an empty array.
			if (arraySize <= 0) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextIntArrayParam - Illegal array size read " +
					arraySize +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			for(int i=0; i<result.length; ++i) {
				result[i] = dataInputStream.readInt();
			}
			return result;
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextIntArrayParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		// Reached only when end of stream was hit and close() returned without throwing.
		return null;
	}
	
	/**
	Reads the next integer array parameter into the result array.
	
	@param paramName	the parameter to return
	@param result		output array where the result will be stored
	@param startIndex	the index offset in the result array to start
						writting result to
	@param numOfElements	the number of elements to read from the record
	*/
	public void getNextIntArrayParam(String paramName, int[] result,
		int startIndex, int numOfElements) {
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_INT32_ARRAY) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextIntArrayParam (2) - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			// The count in the stream must equal numOfElements, which guards the writes into
			// result against a count the caller did not expect.
			int arraySize = dataInputStream.readUnsignedShort();
			// The size check runs before the emptiness check, so numOfElements 0 against an empty
			// record fails only on the emptiness check.
			if (numOfElements != arraySize) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextIntArrayParam (2) - Array size read " +
					arraySize +
					" does not match size of output array " +
					numOfElements +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			if (arraySize <= 0) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextIntArrayParam (2) - Illegal array size read " +
					arraySize +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			for(int i=0; i<arraySize; ++i) {
				// Fills result from startIndex onward. For example startIndex 4 and count 3 write
				// result[4], result[5] and result[6]; result must be large enough.
				result[startIndex + i] = dataInputStream.readInt();
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextIntArrayParam" +
				" (2) - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
	}
	
	/**
	Reads the next float array parameter into the result array.
	
	@param paramName	the parameter to return
	@param result		output array where the result will be stored
	@param startIndex	the index offset in the result array to start
						writting result to
	@param numOfElements	the number of elements to read from the record
	*/
	public void getNextFloatArrayParam(String paramName, float[] result,
		int startIndex, int numOfElements) {
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_FLOAT_ARRAY) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextFloatArrayParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			// Same layout and checks as the int array reader, with 32-bit floats as the elements.
			int arraySize = dataInputStream.readUnsignedShort();
			if (numOfElements != arraySize) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextFloatArrayParam - Array size read " +
					arraySize +
					" does not match size of output array " +
					numOfElements +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			if (arraySize <= 0) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextFloatArrayParam - Illegal array size read " +
					arraySize +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			for(int i=0; i<arraySize; ++i) {
				result[startIndex + i] = dataInputStream.readFloat();
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextFloatArrayParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
	}
	
	/**
	Inserts the next bit vector parameter into the result buffer.
	
	@param result output byte array where the result will be returned, assumed
			to be big enough to match the size if the output bit vector
	@param paramName	the parameter to return
	*/
	public void getNextBitVectorParam(byte[] result, String paramName) {
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_BIT_VECTOR) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextBitVectorParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			// The unsigned 16-bit value is a byte count, not a bit count. Zero is rejected.
			int bitVectorSize = dataInputStream.readUnsignedShort();
			if (bitVectorSize <= 0) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextBitVectorParam - Illegal bit vector size " +
					"read " +
					bitVectorSize +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			// The bytes go to the start of result, so result needs at least bitVectorSize bytes.
			dataInputStream.readFully(result, 0, bitVectorSize);
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextBitVectorParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
	} 

	/**
	Reads the next record and returns its SQL text string parameter.
	
	@param paramName	the parameter to return
	@return the string parameter bytes, or null if the string is empty.
	*/
	public byte[] getNextSqlTextStringParam(String paramName) {
		// Same as the plain string reader except for the field kind and one extra 16-bit word
		// before the length.
		byte[] actualBuffer = null;
		try {
			getNextRecord();
			validateDataLine();
			validateParamName(paramName);
			if (recordDataKind != DR_REC_FKIND_SQL_STR) {
				throw new PssInspectRunTimeException(
					"InspectDataRetriever:" +
					"getNextHashStringParam - Invalid data type: " +
					recordDataKind +
					" totalRecordTypeCount=" + totalRecordTypeCount +
					", database Id=" + databaseId);
			}
			// skip the 16-bit field preceding the string length
			dataInputStream.readShort();
			// The length is read as unsigned, so up to 65535 bytes can follow. With 0, null is
			// returned.
			int stringSize = dataInputStream.readUnsignedShort();
			if (stringSize > 0) {
				actualBuffer = new byte[stringSize];
				dataInputStream.readFully(actualBuffer, 0,
					stringSize);
			}
		} catch (EOFException eofe) {
			close();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:getNextHashStringParam" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return actualBuffer;
	}
		
	/**
	Check for any errors in the error message sent by pss_data_retriever.
	*/
	public void checkErrorCode() {
		// Only positive codes raise here, so 0 and -1 pass through to the caller, which is how
		// close() handles them. Each group below picks how much context goes into the exception.
		if (errorCode > 0) {
			switch (errorCode) {
				case InspectConstants.ERR_INTERNAL_ERROR:
					throw new PssInspectRunTimeErrorException(
						errorCode,
						"InspectDataRetriever:" +
						"checkErrorCode - " + errorMsg +
						", database Id=" + databaseId);
				// These codes carry only the retriever's own message, without the class prefix or
				// database id.
				case InspectConstants.ERR_INVALID_TRACE_DEFINITION:
				case InspectConstants.ERR_INVALID_SHV_TRACE_VERSION:
				case InspectConstants.ERR_COLLECTOR_AGNET_IS_DOWN:
				case InspectConstants.ERR_INSTANCE_MUST_BE_SELECTED:
				case InspectConstants.ERR_CANNOT_STOP_COLLECTION:
				case InspectConstants.ERR_NO_DATA_FOUND:
				case InspectConstants.ERR_SESSION_NOT_ACTIVE:
				case InspectConstants.ERR_DATA_NOT_AVAILABLE:
				case InspectConstants.ERR_NOT_COORDINATOR_SESSION:
				case InspectConstants.ERR_NOT_LOCKED_SESSION:
				case InspectConstants.ERR_CANNOT_CRONTAB_TRACE:
				case InspectConstants.ERR_UNSUPPORTED_GUI_REQUEST:
					throw new PssInspectRunTimeErrorException(
						errorCode, errorMsg);
				// The names array has one slot per parameter from the ERROR record, and only its
				// first slot is named.
				case InspectConstants.ERR_NO_SESSION_INFORMATION: {
					String paramNames[] = new String[errorMsgParamsCount];
					paramNames[0] = "param1";
					throw new PssInspectRunTimeErrorException(
						errorCode, errorMsg,
						paramNames, errorMsgParams);
				}
				// Attaches the host name as the "server" parameter, as execute() does when the
				// send fails.
				case InspectConstants.ERR_I3_COMM_ERR: {
					String i3ErrParamNames[] = new String[1];
					i3ErrParamNames[0] = "server";
					String i3errParamValues[] = new String[1];
					i3errParamValues[0] = hostName;
					throw new PssInspectRunTimeErrorException(
						errorCode, errorMsg,
						i3ErrParamNames, i3errParamValues);
				}
				// Any other positive code keeps the retriever's message, with the class prefix and
				// database id added.
				default:
					throw new PssInspectRunTimeErrorException(
						errorCode,
						"InspectDataRetriever:checkErrorCode " +
						"Unsupported error - " +
						errorMsg + ", database Id=" + databaseId);
			}
		}
	}
	
	/**
	Checks the final state of pss_data_retriever and throws an exception
	if it did not end successfully.
	*/
	public void close() {
		PssOracleFpLoggers.guiLogger.fine("totalRecordTypeCount=" + 
			totalRecordTypeCount + ", database Id=" + databaseId);
		// -1 means neither END nor ERROR was read before this call, so the message is replaced
		// with an abnormal-termination note before the checks.
		if (errorCode == -1)
			errorMsg = "pss_data_retriever " +
				"terminated abnormally, look at precise.log and " +
				"check for core dumps.";
		// Any positive code from an ERROR record throws a typed exception here, before the generic
		// check below.
		checkErrorCode();
		// Once checkErrorCode has returned, errorCode is 0 or -1. Only -1 still throws, carrying
		// the abnormal-termination message.
		if (errorCode != 0) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:close" +
				" - process failed, error code=" +
				Integer.toString(errorCode) +
				" errorMsg=" + errorMsg + ", database Id=" + databaseId);
		}
	}
	
	/**
	Logs the final error code.
	*/
	public void destroy() {
		// Only logs the last error code. It closes no stream.
		PssOracleFpLoggers.guiLogger.fine("errorCode=" + 
			Integer.toString(errorCode));
	}
	
	/**
	Returns true if all data was read from pss_data_retriever
	
	@return true if all data was read from pss_data_retriever
	*/
	public boolean isEndOfData() {
		try {
			// The available() result is discarded, so the call only turns a broken stream into an
			// exception. The return value is the flag set by END or ERROR records.
			dataInputStream.available();
		} catch (IOException ioe) {
			throw new PssInspectRunTimeException(
				"InspectDataRetriever:isEndOfData" +
				" - I/O error" + " totalRecordTypeCount=" +
				totalRecordTypeCount +
				", database Id=" + databaseId, ioe);
		}
		return endOfData;
	}
}
