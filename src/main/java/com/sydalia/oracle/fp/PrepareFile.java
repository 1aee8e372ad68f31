/*
 * Reads the binary ".prepared" data files kept under a host and SID directory and hands their
 * tables back one row at a time as lists of strings. Static helpers build the data, error and
 * server directory paths and list or check the files in them. A caller builds an instance,
 * supplies a byte buffer with setByteBuffer, then calls openFile, and for each table calls
 * getNextTable or findNextTable, then getNumOfRows, then getNextRow for each row, then
 * validateEndOfTable, and finally closeFile. findNextTable can jump straight to a table through a
 * companion ".index.prepared" file, which holds a single table of name and offset pairs. The same
 * instance also deletes the file with its ".prepared_ok" stamp and counts load retries inside that
 * stamp.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Each instance keeps one input stream plus the state of the table being read, so it drives only
 * one read sequence at a time.
 */
final class PrepareFile{
	// ====================================================================
	// 							Public constants
	// ====================================================================
	public static final String PREPARE_FILE_SUFFIX = ".prepared";
	/**
	 * The stamp file shares the data file's base name, with ".prepared" swapped for this suffix;
	 * deleteFile and getNumberOfLoadRetries find it this way.
	 */
	public static final String PREPARE_FILE_SUFFIX_OK = ".prepared_ok";
	/**
	 * An index file name is the data file name with ".index" put in front of ".prepared", for
	 * example pw_perf_<timestamp>.index.prepared.
	 */
	public static final String PREPARE_FILE_INDEX = ".index";
	public static final String PW_IOMAP_PREFIX   = "pw_iomap_";
	public static final String PW_SQL_PREFIX   	 = "pw_sql_";
	public static final String PW_PERF_PREFIX    = "pw_perf_";
	public static final String PW_AVAIL_PREFIX   = "pw_avail_";
	public static final String INSIGHT_OA_PREFIX = "insight_oa_";
	public static final String ALERTS_PREFIX     = "alerts_";
	/**
	 * getPrepareFilePrefix checks these in array order; none of them is a prefix of another, so
	 * the order does not change which one matches.
	 */
	private static final String[] validFilePrefixes = {PW_IOMAP_PREFIX, PW_SQL_PREFIX, PW_PERF_PREFIX, PW_AVAIL_PREFIX, INSIGHT_OA_PREFIX, ALERTS_PREFIX};
	private static final HashSet validFilePrefixesHashSet = new HashSet(Arrays.asList(validFilePrefixes));
	/**
	 * This prefix is not in validFilePrefixes, so getPrepareFilePrefix never returns it.
	 */
	public static final String PW_ALL_PREFIX     = "pw_"; // matches all pw_ prepare files
	// ====================================================================
	// 							Private constants
	// ====================================================================
	private static final int BUFFER_SIZE = 100000;
	private static final String PREPARED_FILE_FP_DIR = "data"; // subdirectory to Focal Point data dir
	private static final String ERROR_DATA_FP_DIR = "error_data"; // subdirectory to Focal Point data dir
	private static final String PREPARED_FILE_SERVER_DIR = "prepare"; // subdirectory to Insight data dir
	/**
	 * loadIndexFile requires the index file to hold exactly one table with this name and exactly
	 * these two columns.
	 */
	private static final String PREPARE_INDEX_FILE_TABLE_NAME = "Tables_Index"; // fixed table name in index file
	private static final String PREPARE_INDEX_FILE_TABLE_NAME_COL = "Table_Name";
	private static final String PREPARE_INDEX_FILE_TABLE_OFFSET_COL = "Table_Offset";
	/**
	 * A column value equal to this text is turned into a Java null in a nullable column and
	 * rejected in any other column.
	 */
	private static final String COL_NULL_VALUE = "NULL_VALUE";
	/**
	 * Record markers, each read as one unsigned big-endian 16-bit value through DataInputStream.
	 */
	private static final int PRP_FILE_HEADER = 0x0101;
	private static final int PRP_TABLE_HEADER = 0x0202;
	private static final int PRP_ROWS_HEADER = 0x0303;
	private static final int PRP_ROW_HEADER = 0x0404;
	private static final int PRP_COLUMN_MARKER = 0x0505;
	/**
	 * Follows the last row of every table; isEndOfTable peeks at it and validateEndOfTable
	 * consumes it.
	 */
	private static final int PRP_END_OF_TABLE = 0x2020;
	/**
	 * Follows the last table; isEndOfFile consumes it when it is found.
	 */
	private static final int PRP_END_OF_FILE  = 0x3030;
	/**
	 * The per-column null indicator counts only when it equals this value; any other value marks
	 * the column as not nullable.
	 */
	private static final int PRP_COL_NULL_IND = 0x0001;
	private static final String pathSep = System.getProperty("file.separator");
	/**
	 * Nineteen characters, zero padded from year down to second, so plain string order of names
	 * with the same prefix is also time order.
	 */
	private static final String prepareFileTimeStampFormat = "yyyy_MM_dd_HH_mm_ss";
	/**
	 * Both fields are set only by the static block below, once when the class loads, and are then
	 * shared by every instance.
	 */
	private static char illegalCharReplacementValue = '?';
	private static boolean illegalCharReplacement = true;
	static {
		// Reads the replacement setting from the registry: an empty value turns replacement off,
		// and otherwise its first character becomes the replacement. If anything fails, the
		// defaults stay, so replacement stays on with '?'.
		try {
			RegistryRequestBuilder registry = new RegistryRequestBuilder(0);
			registry.addGet (0,
					"/registry/products/indepth-oracle/focalpoint/global/illegal-char-replacement");
			Element r = registry.sendRequestToFocal().getResponse(0);
			String resStr = ((Element)r.getChildren().get(0)).getText();
			if (resStr.length() == 0) {
				illegalCharReplacement = false;
				PssOracleFpLoggers.mainLogger.fine("Illegal character replacement disabled.");
			} else {
				illegalCharReplacementValue = resStr.charAt(0);
				PssOracleFpLoggers.mainLogger.fine("Illegal character replacement enabled, replace by: '" + illegalCharReplacementValue + "'.");
			}
		} catch (PssInternalException re) {
			// A PssInternalException leaves both defaults unchanged; any other Throwable is logged
			// with its cause and also leaves them unchanged.
			PssOracleFpLoggers.mainLogger.fine("No definition of illegal character replacement, use default: '?'");
		} catch (Throwable e) {
			PssOracleFpLoggers.mainLogger.fine("Failed to retrieve definition of illegal character replacement, use default: '?'", e);
		}

	}

	/**
	 * Orders PrepareFile objects by the plain string order of their full paths, which
	 * getPreparedFilesList uses to sort its result.
	 */
	private static class PrepareFileNameComparator implements Comparator {
		/* This comparator is used in order to sort the list based on the
		 * file name.
		 */
		private final boolean sortOrder; // false - increasing, true - decreasing
		/**
		 * false gives ascending order and true gives descending order.
		 */
		public PrepareFileNameComparator(boolean newSortOrder)
		{
			sortOrder = newSortOrder;
		}

		/**
		 * For the descending case the arguments are swapped, so a name ending in ..._10_00_00
		 * sorts before one ending in ..._09_00_00.
		 */
		public int compare(Object f1, Object f2)
		{
			PrepareFile file1 = (PrepareFile)f1;
			PrepareFile file2 = (PrepareFile)f2;
			if (sortOrder)
			{
				return (file2.getFullFileName().compareTo(file1.getFullFileName()));
			}
			else
			{
				return (file1.getFullFileName().compareTo(file2.getFullFileName()));
			}
		}
	}
	

	// ====================================================================
	// 							Private variables
	// ====================================================================
	private final SimpleDateFormat prepareFileDateFormatter = SharedUtilities.getFormatter(prepareFileTimeStampFormat);
	/**
	 * The identity fields below are set once in the constructor; the fields after them change
	 * while a file is being read.
	 */
	private final String prepareFileHost;
	private final String prepareFileSid;
	private final String prepareFileDir;
	private final String prepareFileNamePrefix;
	private final String prepareFileName;
	private final String prepareFileEncoding;
	private final boolean prepareFileHasTimeStamp;
	private final Timestamp prepareFileTimeStamp;
	private final boolean prepareFileIsIndex;
	private final File preparedFile;
	private final Logger myLogger;
	private final boolean errorData;
	/**
	 * Both are null until openFile; dataInputStream wraps a buffered view of fileInputStream and
	 * does all the reading.
	 */
	private FileInputStream fileInputStream = null;
	private DataInputStream dataInputStream = null;
	/**
	 * Set by openFile and cleared by closeFile; every read method throws while it is false, and
	 * deleteFile throws while it is true.
	 */
	private boolean fileIsOpen = false;
	private boolean fileHasIndex = false;
	/**
	 * A null value means hasIndexFile has not run yet; after the first call the index name, its
	 * existence and its PrepareFile are cached.
	 */
	private File indexFile = null;
	private String prepareIndexFileName = null;
	private PrepareFile indexPrepareFile = null;
	/**
	 * Makes getIndexTable load the index at most once, even when no index file exists.
	 */
	private boolean indexFileLoaded = false;
	/**
	 * Supplied by the caller before openFile and reused for the timestamp, table names, column
	 * names and values, so it must hold the longest of these or readFully throws.
	 */
	private byte[] byteBuffer = null;
	// file values
	private Timestamp fileInternalTimeStamp;
	// table values
	private String currTableName = "";
	/**
	 * State of the current table, reset by each getNextTable call.
	 */
	private int currTableNumOfCols = 0;
	private final ArrayList currTableColNamesList = new ArrayList(0);
	private final Hashtable indexFileTable = new Hashtable();
	/**
	 * These three arrays are indexed by column position, in the same order as
	 * currTableColNamesList.
	 */
	private int[] currTableColMaxSizeArray = null;
	private int[] currTableColTypeArray = null;
	private boolean[] currTableColNullIndArray = null;
	/**
	 * Signed row count from the rows header, where -1 means the count is not given.
	 */
	private int currTableNumOfRows = 0;
	/**
	 * Counts getNextRow calls since the last getNextTable, including a call whose read then fails.
	 */
	private int currTableRowsCounter = 0;
	/**
	 * One list, created per table and cleared on every getNextRow, so callers must copy a row
	 * before asking for the next.
	 */
	private ArrayList rowDataList = null;
	// retries counter
	private int numOfRetries = -1;
	// ====================================================================
	// 							Public Methods
	// ====================================================================
	public static String getPrepareFileFpDir(String prpHostName, String prpSidName){
		// Gives <fp root>/<host>/<sid>/data with the local separator; getErrorDataFpDir below ends
		// in error_data instead.
		return (FpMain.getFpRootDir() + pathSep + prpHostName + pathSep + prpSidName + pathSep + PREPARED_FILE_FP_DIR);
	}
	public static String getErrorDataFpDir(String prpHostName, String prpSidName){
		return (FpMain.getFpRootDir() + pathSep + prpHostName + pathSep + prpSidName + pathSep + ERROR_DATA_FP_DIR);
	}
	public static String getPrepareFileFpRelativeDir(String prpHostName, String prpSidName){
		return (FpMain.getFpRelativeRootDir() + pathSep + prpHostName  + pathSep + prpSidName + pathSep + PREPARED_FILE_FP_DIR);
	}
	public static String getPrepareFileServerDir(String prpHostName, String prpSidName){
		// The server path uses the separator of the remote host type, not the local one, and has
		// no root part: products/oracle/<sid>/prepare.
		String remotePathSep = PssHostType.getPathSep(prpHostName);
		return ("products" + remotePathSep + "oracle" + remotePathSep + prpSidName + remotePathSep + PREPARED_FILE_SERVER_DIR);
	}
	public static String getPrepareFilePrefix(String prpFileName){
		// Returns the first known prefix the name starts with, or the text INVALID when none
		// matches.
		for (int i=0; i<validFilePrefixes.length; i++) {
			if (prpFileName.startsWith(validFilePrefixes[i]))
				return validFilePrefixes[i];
		}
		return "INVALID";
	}
	// returns tru if prepare file with requested prefix and timestamp exists
	public static boolean checkIfPrepareFileExists(String prpHostName, String prpSidName, String prpPrefix, Timestamp prpTimeStamp, boolean errorData){
		// Builds the expected name prefix + formatted timestamp + ".prepared" in the data or error
		// directory and only tests that it exists.
		String prepareFileDir = errorData ? getErrorDataFpDir(prpHostName, prpSidName) : getPrepareFileFpDir(prpHostName, prpSidName);
		String prepareFileName = prpPrefix +
		SharedUtilities.getFormatter(prepareFileTimeStampFormat).format(prpTimeStamp) +
		PREPARE_FILE_SUFFIX;
		File testFile = new File(prepareFileDir, prepareFileName);
		Logger insightLogger = PssOracleFpLoggers.getInsightOaLogger(prpHostName,prpSidName);
		insightLogger.finer("Testing testFile=" + prepareFileDir + pathSep + prepareFileName);
		return testFile.exists();
	}
	/**
	 * Builds a non-index PrepareFile for each name the filter accepts and sorts them by full path;
	 * a missing or unreadable directory makes File.list return null, which gives an empty list.
	 */
	public static List getPreparedFilesList(String prpHostName, String prpSidName, String prpPrefix, boolean prepareFileHasTimeStamp, boolean includeIndexFiles,  boolean sortOrder, boolean errorData, String encoding){
		ArrayList preparedFilesArrayList = new ArrayList();
		String preparedFilesDirName = errorData ? getErrorDataFpDir(prpHostName, prpSidName) : getPrepareFileFpDir(prpHostName, prpSidName);
		File preparedFilesDir = new File(preparedFilesDirName);
		Logger miscLogger = PssOracleFpLoggers.getMiscLogger(prpHostName, prpSidName);
		miscLogger.finer("preparedFilesDir=" + preparedFilesDir.toString());
		PrepareFileFilter prepareFileFilter = new PrepareFileFilter(prpPrefix, PREPARE_FILE_SUFFIX, includeIndexFiles);
		miscLogger.finer("prpPrefix=" + prpPrefix);
		String[] filesList = preparedFilesDir.list(prepareFileFilter);
		if (filesList != null) {
			PrepareFile[] preparedFileArray = new PrepareFile[filesList.length];
			for (int i=0; i<preparedFileArray.length; i++) {
				// The constructor checks each name's prefix, suffix and timestamp, so one badly
				// formed name makes the whole call throw.
				PrepareFile newPrepareFile = new PrepareFile(prpHostName,prpSidName,filesList[i],prpPrefix,prepareFileHasTimeStamp,errorData,encoding);
				preparedFileArray[i] = newPrepareFile;
			}
			preparedFilesArrayList.addAll(Arrays.asList(preparedFileArray));
		}
		else {
			miscLogger.finer("no files found!");
		}
		PrepareFileNameComparator prepareFileNameComparator = new PrepareFileNameComparator(sortOrder);
		// All entries share one directory and one prefix, so the path order is the timestamp
		// order: ascending for false, descending for true.
		Collections.sort(preparedFilesArrayList, prepareFileNameComparator);
		miscLogger.finer("preparedFilesArrayList=%s", new Object[]{preparedFilesArrayList});
		return preparedFilesArrayList;
	}
	/**
	 * Lists the files the filter accepts with index files included, as plain File objects, without
	 * building PrepareFile objects or sorting them.
	 */
	public static List getPwPreparedFiles(String prpHostName, String prpSidName, String prpPrefix, boolean errorData) {
		ArrayList filesArrayList = new ArrayList();
		String preparedFilesDirName = errorData ? getErrorDataFpDir(prpHostName, prpSidName) : getPrepareFileFpDir(prpHostName, prpSidName);
		File preparedFilesDir = new File(preparedFilesDirName);
		Logger miscLogger = PssOracleFpLoggers.getMiscLogger(prpHostName, prpSidName);
		miscLogger.finer("preparedFilesDir=" + preparedFilesDir.toString());
		miscLogger.finer("prpPrefix=" + prpPrefix);
		PrepareFileFilter prepareFileFilter = new PrepareFileFilter(prpPrefix, PREPARE_FILE_SUFFIX, true);
		String[] fileNamesList = preparedFilesDir.list(prepareFileFilter);
		if (fileNamesList != null){
			File[] filesArray = new File[fileNamesList.length];
			for (int i=0; i<filesArray.length; i++) {
				File pwFile = new File(preparedFilesDirName, fileNamesList[i]);
				filesArray[i] = pwFile;
			}
			filesArrayList.addAll(Arrays.asList(filesArray));
		}
		else {
			miscLogger.finer("no files found!");
		}
		miscLogger.finer("filesArrayList=" + filesArrayList);
		return filesArrayList;
	}
	// creates a list of prepare files which do not have a stamp file in the prepare directory
	public static List getPreparedFilesWithoutStmapList(String prpHostName, String prpSidName, String prpPrefix, boolean prepareFileHasTimeStamp, boolean errorData, String encoding){
		// The names come from PrepareFileNoStampFilter; the result is an unsorted list of File
		// objects, empty when the directory cannot be listed.
		ArrayList filesArrayList = new ArrayList();
		String preparedFilesDirName = errorData ? getErrorDataFpDir(prpHostName, prpSidName) : getPrepareFileFpDir(prpHostName, prpSidName);
		File preparedFilesDir = new File(preparedFilesDirName);
		Logger miscLogger = PssOracleFpLoggers.getMiscLogger(prpHostName, prpSidName);
		miscLogger.finer("preparedFilesDir=" + preparedFilesDir.toString());
		PrepareFileNoStampFilter prepareFilesWithoutStampFilter = new PrepareFileNoStampFilter(prpPrefix, PREPARE_FILE_SUFFIX);
		miscLogger.finer("prpPrefix=" + prpPrefix);
		String[] fileNamesList = preparedFilesDir.list(prepareFilesWithoutStampFilter);
		if (fileNamesList != null){
			File[] filesArray = new File[fileNamesList.length];
			for (int i=0; i<filesArray.length; i++) {
				File pwFile = new File(preparedFilesDirName, fileNamesList[i]);
				filesArray[i] = pwFile;
			}
			filesArrayList.addAll(Arrays.asList(filesArray));
		}
		else {
			miscLogger.finer("no files found!");
		}
		miscLogger.finer("filesArrayList=" + filesArrayList);
		return filesArrayList;
	}

	// creates a prepared file object
	public PrepareFile(String prpHostName, String prpSidName, String prpFileName, String prpFilePrefix, boolean prpTimeStampFile, boolean prpIsIndexFile,
							boolean errorData, String prpEncoding){
		// Checks in order the prefix, the ".prepared" suffix and, for index files, the
		// ".index.prepared" suffix; then it parses the timestamp and validates the encoding,
		// throwing PssInspectRunTimeException on the first failure.
		this.prepareFileHost = prpHostName;
		this.prepareFileSid = prpSidName;
		this.errorData = errorData;
		this.prepareFileDir = errorData ? getErrorDataFpDir(prpHostName, prpSidName) : getPrepareFileFpDir(prpHostName, prpSidName);
		this.prepareFileNamePrefix = prpFilePrefix;
		this.prepareFileName = prpFileName;
		this.myLogger = PssOracleFpLoggers.getMiscLogger(prpHostName,prpSidName);
		if (!prpFileName.startsWith(prpFilePrefix)) {
			throw new PssInspectRunTimeException("PrepareFile:PrepareFile - File " + prpFileName + " does not contain required prefix " + prpFilePrefix);
		}
		if (!prpFileName.endsWith(PREPARE_FILE_SUFFIX)) {
			throw new PssInspectRunTimeException("PrepareFile:PrepareFile - File " + prpFileName + " does not contain legal suffix " + PREPARE_FILE_SUFFIX);
		}
		this.prepareFileIsIndex = prpIsIndexFile;
		if ((prpIsIndexFile) && (!prpFileName.endsWith(PREPARE_FILE_INDEX + PREPARE_FILE_SUFFIX))) {
			throw new PssInspectRunTimeException("PrepareFile:PrepareFile - File " + prpFileName + " does not contain legal suffix for index file " + PREPARE_FILE_INDEX + PREPARE_FILE_SUFFIX);
		}
		this.prepareFileHasTimeStamp = prpTimeStampFile;
		if (prpTimeStampFile) {
			// The name must be longer than 19 + 9 = 28 characters; the prefix length is not
			// counted in this test.
			if (prpFileName.length() <= prepareFileTimeStampFormat.length() + PREPARE_FILE_SUFFIX.length()) {
				throw new PssInspectRunTimeException("PrepareFile:PrepareFile - File " + prpFileName + " does not contain legal timestamp format " + prepareFileTimeStampFormat);
			}
			// The timestamp is the 19 characters right after the prefix, so pw_sql_ followed by a
			// timestamp covers characters 7 to 25.
			String timeStampStr = prpFileName.substring(prpFilePrefix.length(), prpFilePrefix.length() + prepareFileTimeStampFormat.length());
			this.myLogger.finer("timeStampStr=" + timeStampStr);
			Timestamp fileTimeStmap = SharedUtilities.parse(prepareFileDateFormatter, timeStampStr);
			this.prepareFileTimeStamp = fileTimeStmap;
		}
		else {
			this.prepareFileTimeStamp = null;
		}
		// validates the encoding name and supported
		PssLanguageEncoding.validateEncodingName(prpEncoding);
		// The encoding is checked here so that decoding column values in getNextRow does not fail
		// on an unknown charset.
		this.prepareFileEncoding = prpEncoding;
		// The directory was chosen above from errorData, so the same name points to a different
		// file for error data.
		this.preparedFile = new File(prepareFileDir, prepareFileName);
		this.myLogger.finer("Created this.toString()=" + this.toString() + " preparedFile=" + this.preparedFile.toString());
	}
	// creates a prepared file object for a non index file
	public PrepareFile(String prpHostName, String prpSidName, String prpFileName, String prpFilePrefix, boolean prpTimeStampFile, boolean errorData, String prpEncoding){
		// call the real PrepareFile constructor without specifying that it is an index file
		this(prpHostName, prpSidName, prpFileName, prpFilePrefix, prpTimeStampFile,  false, errorData, prpEncoding);
	}
	// creates a prepared file object for a specific time stamp
	public PrepareFile(String prpHostName, String prpSidName, String prpPrefix, Timestamp prpTimeStamp, boolean errorData, String prpEncoding){
		// Builds the timestamped name from the prefix and timestamp and passes true for the
		// timestamp flag, so the constructor parses it back into prepareFileTimeStamp.
		this(prpHostName, prpSidName,
			prpPrefix +
			SharedUtilities.getFormatter(prepareFileTimeStampFormat).format(prpTimeStamp) +
			PREPARE_FILE_SUFFIX, prpPrefix, true, errorData, prpEncoding);
	}

	public String getHost() {
		return prepareFileHost;
	}

	public String getSid() {
		return prepareFileSid;
	}

	public String getFileName() {
		return prepareFileName;
	}

	public String getFileNamePrefix() {
		return prepareFileNamePrefix;
	}

	public String getFileDir() {
		return prepareFileDir;
	}

	public String getEncoding() {
		return prepareFileEncoding;
	}
	public boolean isIndexFile(){
		return prepareFileIsIndex;
	}
	public String getIndexFileName(){
		return prepareIndexFileName;
	}
	public boolean hasTimeStamp(){
		return prepareFileHasTimeStamp;
	}
	/**
	 * Throws for files built without a timestamp, so call hasTimeStamp first.
	 */
	public Timestamp getTimeStamp() {
		if (prepareFileHasTimeStamp) {
			return prepareFileTimeStamp;
		}
		else {
			throw new PssInspectRunTimeException("PrepareFile:getTimeStamp - File " + prepareFileName + " is not with timestamp!");
		}

	}
	/**
	 * Gives the number of the row last read in the current table, starting at 1.
	 */
	public int getRowNum(){
		return currTableRowsCounter;
	}
	/**
	 * Returns the live list, which the next getNextTable clears and refills.
	 */
	public ArrayList getColumnsNames(){
		return currTableColNamesList;
	}
	/**
	 * Must be called before openFile, which throws when no buffer is set.
	 */
	public void setByteBuffer(byte[] newBuffer){
		this.byteBuffer = newBuffer;
	}
	public String toString()
	{
		return ("prepareFileDir=" + prepareFileDir + "," +
					"prepareFileName=" + prepareFileName + "," +
					"prepareFileHasTimeStamp=" + prepareFileHasTimeStamp + "," +
					"prepareFileTimeStamp=" + (prepareFileHasTimeStamp ? PsDateFormat.formatGMT(prepareFileTimeStamp) :
					",prepareFileIsIndex=" + prepareFileIsIndex + "," +
					"prepareFileEncoding=" + prepareFileEncoding));
	}
	/**
	 * Both branches give directory + separator + name; the open branch takes them from the File
	 * object.
	 */
	public String getFullFileName() {
		if (!fileIsOpen) {
			return (prepareFileDir + pathSep + prepareFileName);
		}
		else {
			return (preparedFile.getParent() + pathSep + preparedFile.getName());
		}
	}
	/**
	 * Uses available() on the buffered stream and treats zero as end of data; it throws when the
	 * file is not open.
	 */
	public boolean isEOF()
	{
		int avail = 0;
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:isEOF - File was not opened succesfully, " + getFullFileName());
		}
		else if (dataInputStream != null) {
			try {
				avail = dataInputStream.available();
			}
			catch (IOException ioe) {
				throw new PssInspectRunTimeException("PrepareFile:isEOF - Cannot execute available() for " + getFullFileName(), ioe);
			}
			this.myLogger.finer("avail=" + avail);
			return (avail == 0);
		}
		else {
			throw new PssInspectRunTimeException("PrepareFile:isEOF - File was not opened succesfully, " + getFullFileName());
		}
	}
	// returns true if prepared file exists
	public boolean fileExists() {
		File testFile = new File(prepareFileDir, prepareFileName);
		myLogger.finer("Testing testFile=" + getFullFileName());
		return testFile.exists();
	}
	/**
	 * Opens the streams, then checks the 0x0101 header and the 19-byte internal timestamp, which
	 * must equal the name's timestamp when the file has one.
	 */
	public void openFile() {
		this.myLogger.finer("Trying to open preparedFile=" + getFullFileName());
		if (!preparedFile.exists()){
			throw new PssInspectRunTimeException("PrepareFile:openFile - File " + getFullFileName() + " does not exists!");
		}
		try {
			this.fileInputStream = new FileInputStream(preparedFile);
		}
		catch (IOException ioe) {
			throw new PssInspectRunTimeException("PrepareFile:openFile - Cannot open File Object, file=" + getFullFileName(), ioe);
		}
		this.dataInputStream = new DataInputStream(new BufferedInputStream(fileInputStream, BUFFER_SIZE));
		// The flag is set before the header is checked, so after a header or timestamp failure the
		// object still counts as open and closeFile can release the streams.
		this.fileIsOpen = true;
		int fileHeader = 0;
		try {
			fileHeader = dataInputStream.readUnsignedShort();
		}
		catch (IOException ioe) {
			throw new PssInspectRunTimeException("PrepareFile:openFile - I/O error 1, file=" + getFullFileName(), ioe);
		}
		if (fileHeader != PRP_FILE_HEADER) {
			throw new PssInspectRunTimeException("PrepareFile:openFile - Expecting file header record, file=" + getFullFileName() + " fileHeader=" + fileHeader);
		}
		// The buffer is needed to read the internal timestamp, so a missing buffer is caught here.
		if (this.byteBuffer == null) {
			throw new PssInspectRunTimeException("PrepareFile:openFile - no byteBuffer was set, file name is " + getFullFileName());
		}
		else {
			try {
				// read file internal timestamp and verify it
				int timestampLen = prepareFileTimeStampFormat.length();
				// The timestamp bytes are decoded with the platform default charset, not
				// prepareFileEncoding.
				this.dataInputStream.readFully(this.byteBuffer, 0, timestampLen);
				String internalTimeStampString = new String(this.byteBuffer, 0, timestampLen);
				fileInternalTimeStamp = SharedUtilities.parse(prepareFileDateFormatter, internalTimeStampString);
				this.myLogger.finer("internalTimeStampString=%s, fileInternalTimeStamp=%s GMT",new Object[]{internalTimeStampString,PsDateFormat.formatGMT(fileInternalTimeStamp)});
				if (this.prepareFileHasTimeStamp) {
					if (!fileInternalTimeStamp.equals(prepareFileTimeStamp)) {
						throw new PssInspectRunTimeException("PrepareFile:openFile - Mismatch between timestamps, fileInternalTimeStamp=" + PsDateFormat.formatGMT(fileInternalTimeStamp) + ","
								+ "prepareFileTimeStamp=" + PsDateFormat.formatGMT(prepareFileTimeStamp) + ", file=" + getFullFileName());
					}
				}
			}
			catch (IOException ioe) {
				throw new PssInspectRunTimeException("PrepareFile:openFile - I/O error 2, file=" + getFullFileName(), ioe);
			}
		}
	}
	/**
	 * Closing the DataInputStream also closes the streams it wraps; fileIsOpen is cleared only
	 * when both closes succeed.
	 */
	public void closeFile() {
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:closeFile - File was not opened succesfully, file=" + getFullFileName());
		}
		else {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				}
				catch (IOException ioe) {
					throw new PssInspectRunTimeException("PrepareFile:closeFile - Cannot close dataInputStream Object, file=" + getFullFileName(), ioe);
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				}
				catch (IOException ioe) {
					throw new PssInspectRunTimeException("PrepareFile:closeFile - Cannot close fileInputStream Object, file=" + getFullFileName(), ioe);
				}
			}
			this.myLogger.finer("Closing preparedFile, " + getFullFileName());
			fileIsOpen = false;
		}
	}
	/**
	 * The file must be closed first; its ".prepared_ok" stamp is deleted after it when present,
	 * and each failed delete throws.
	 */
	public void deleteFile()
	{
		if (fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:deleteFile - File is open, cannot delete it!, file=" + getFullFileName());
		}
		this.myLogger.finer("Deleting preparedFile, " + getFullFileName());
		boolean delResult = preparedFile.delete();
		if (!delResult) {
			throw new PssInspectRunTimeException("PrepareFile:deleteFile - Unable to delete file, file=" + getFullFileName());
		}
		deleteStampFile();
	}
	// returns the table name
	public String getNextTable() {
		// init table values
		currTableNumOfCols = 0;
		// The table state is reset before the open check, so a call on a closed file still leaves
		// the table state empty.
		currTableColNamesList.clear();
		currTableColMaxSizeArray = null;
		currTableColTypeArray = null;
		currTableColNullIndArray = null;
		currTableNumOfRows = 0;
		currTableRowsCounter = 0;
		myLogger.finer("Reading next table from " + getFullFileName());
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:getNextTable - File was not opened succesfully, file=" + getFullFileName());
		}
		try {
			// verifies table header
			int tableHeader = this.dataInputStream.readUnsignedShort();
			// Table layout: marker, name length, name, column count, then per column its type,
			// maximum size, null indicator, name length and name, all as unsigned shorts followed
			// by bytes.
			if (tableHeader != PRP_TABLE_HEADER) {
				throw new PssInspectRunTimeException("PrepareFile:getNextTable - Expecting table header record, found tableHeader=" + tableHeader + " ,file=" + getFullFileName());
			}
			// read table name and save it
			int tableNameLen = this.dataInputStream.readUnsignedShort();
			// The name is decoded with the platform default charset; only column values use the
			// file encoding.
			this.dataInputStream.readFully(byteBuffer, 0, tableNameLen);
			currTableName = new String(byteBuffer, 0, tableNameLen);
			myLogger.finer("currTableName=" + currTableName);
			// read number of columns in table and save it
			currTableNumOfCols = this.dataInputStream.readUnsignedShort();
			myLogger.finer("currTableNumOfCols=" + currTableNumOfCols);
			currTableColMaxSizeArray = new int[currTableNumOfCols];
			currTableColTypeArray = new int[currTableNumOfCols];
			currTableColNullIndArray = new boolean[currTableNumOfCols];
			// read columns properties and save them
			for (int i=0; i<currTableNumOfCols; i++) {
				int colType =  this.dataInputStream.readUnsignedShort();
				int colMaxSize = this.dataInputStream.readUnsignedShort();
				int colNullInd = this.dataInputStream.readUnsignedShort();
				int colNameLen = this.dataInputStream.readUnsignedShort();
				this.dataInputStream.readFully(byteBuffer, 0, colNameLen);
				String colName = new String(byteBuffer, 0, colNameLen);
				this.myLogger.finer("Column #" + i + ": " + "colType=" + colType + "," + "colMaxSize=" + colMaxSize + "," + "colNullInd=" + colNullInd + "," + "colName=" + colName);
				// Column names must be unique within a table, because callers such as
				// loadIndexFile look columns up by name.
				if (this.currTableColNamesList.contains(colName)) {
					throw new PssInspectRunTimeException("PrepareFile:getNextTable - Found duplicate column name " + colName + ", file=" + getFullFileName());
				}
				else {
					currTableColNamesList.add(colName);
					currTableColMaxSizeArray[i] = colMaxSize;
					currTableColTypeArray[i] = colType;
					currTableColNullIndArray[i] = (colNullInd == PRP_COL_NULL_IND);
				}
			}
			// A fresh row list is made per table, with room for one value per column.
			rowDataList = new ArrayList(currTableNumOfCols);
		}
		catch (IOException ioe) {
			// On an I/O failure the file is closed before the exception is thrown, and the read
			// methods below do the same.
			closeFile();
			throw new PssInspectRunTimeException("PrepareFile:getNextTable - I/O error reading table header, file=" + getFullFileName(), ioe);
		}
		return (currTableName);
	}
	/**
	 * Reads the rows header that must come right after getNextTable; this value sets how many
	 * getNextRow calls the table holds.
	 */
	public int getNumOfRows() {
		myLogger.finer("Reading number of rows for table " + currTableName);
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:getNumOfRows - File was not opened succesfully, file="	+ getFullFileName());
		}
		try {
			// verifies rows header
			int rowsHeader = this.dataInputStream.readUnsignedShort();
			if (rowsHeader != PRP_ROWS_HEADER) {
				throw new PssInspectRunTimeException("PrepareFile:getNumOfRows - Expecting rows header record, found rowsHeader=" + rowsHeader + " file=" + getFullFileName());
			}
			// Read as a signed short, so the range is -32768 to 32767; callers treat -1 as an
			// unknown count and loop until isEndOfTable.
			currTableNumOfRows = this.dataInputStream.readShort();
			this.myLogger.finer("currTableNumOfRows=" + currTableNumOfRows);
		}
		catch (IOException ioe) {
			closeFile();
			throw new PssInspectRunTimeException("PrepareFile:getNumOfRows - I/O error reading rows header, file=" + getFullFileName(), ioe);
		}
		return (currTableNumOfRows);
	}
	/**
	 * Reads one row: marker, row number and row size, then for each column a marker, a length and
	 * that many bytes, decoded and checked against the table's column definitions.
	 */
	public ArrayList getNextRow(){
		// getNextTable must have run first, since it creates rowDataList.
		rowDataList.clear();
		currTableRowsCounter++;
		this.myLogger.finer("Reading row number " + currTableRowsCounter);
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:getNextRow - File was not opened succesfully, file=" + getFullFileName());
		}
		try {
			// verifies row header
			int rowHeader = this.dataInputStream.readUnsignedShort();
			if (rowHeader != PRP_ROW_HEADER){
				throw new PssInspectRunTimeException("PrepareFile:getNextRow - Expecting row header record, found rowHeader=" + rowHeader + ", file=" + getFullFileName());
			}
			// The row number and row size are only logged, never checked against the counter or
			// the bytes that follow.
			int rowNumber = this.dataInputStream.readUnsignedShort();
			myLogger.finer("rowNumber=" + rowNumber);
			int rowSize = this.dataInputStream.readUnsignedShort();
			myLogger.finer("rowSize=" + rowSize);
		}
		catch (IOException ioe) {
			closeFile();
			throw new PssInspectRunTimeException("PrepareFile:getNextRow - I/O error reading row header, file=" + getFullFileName(), ioe);
		}
		// read columns data and save it
		for (int i=0; i<currTableNumOfCols; i++) {
			// A zero length leaves the value as an empty string, which is returned as "" rather
			// than null.
			String colValue = "";
			try {
				int colHeader = this.dataInputStream.readUnsignedShort();
				if (colHeader != PRP_COLUMN_MARKER) {
					throw new PssInspectRunTimeException("PrepareFile:getNextRow - Expecting column marker record, found colHeader=" + colHeader + ", file=" + getFullFileName());
				}
				int colSize = this.dataInputStream.readUnsignedShort();
				myLogger.finer("colSize=" + colSize);
				if (colSize > 0) {
					this.dataInputStream.readFully(this.byteBuffer, 0, colSize);
					try {
						// Decoding uses the file's encoding; the byte count colSize is what is
						// compared to the column's maximum size below, not the character count.
						colValue = new String(this.byteBuffer, 0, colSize, prepareFileEncoding);
						// replace characters that are not allowed in XML
						if (illegalCharReplacement) {
							// Each char outside the XML 1.0 character set is swapped for the
							// configured replacement, so a surrogate pair becomes two replacement
							// characters.
							char[] colValueChars = colValue.toCharArray();
							for (int ic = 0; ic < colValueChars.length; ic++) {
								if (illegalChar(colValueChars[ic])) {
									colValueChars[ic] = illegalCharReplacementValue;
								}
							}
							colValue = new String(colValueChars);
						}
					}
					catch (UnsupportedEncodingException uee) {
						// should not acure since we checked it validity in constructor
						throw new PssInspectRunTimeException("PrepareFile:getNextRow - Illegal encoding, prepareFileEncoding=" + prepareFileEncoding +
								", file=" + getFullFileName(), uee);
					}
				}
				// A column not flagged nullable may not carry the NULL_VALUE text.
				if ((colValue.equals(COL_NULL_VALUE)) && (currTableColNullIndArray[i] == false)) {
					throw new PssInspectRunTimeException("PrepareFile:getNextRow - Column NULL value not premitted " + currTableColNamesList.get(i) + ", file=" + getFullFileName());
				}
				// The check runs after the bytes are read, so an oversize value has already been
				// consumed when this throws.
				if (colSize > currTableColMaxSizeArray[i]) {
					throw new PssInspectRunTimeException("PrepareFile:getNextRow - Column " + currTableColNamesList.get(i) + " value size of " + colSize +
							" exceeds max size of " + currTableColMaxSizeArray[i] + ", file=" + getFullFileName());
				}
				this.myLogger.finer("Column " + currTableColNamesList.get(i) + " set to value " + colValue);
				// if string is representation of NULL then we must set a Java Null
				if ((colValue.equals(COL_NULL_VALUE)) && (currTableColNullIndArray[i] == true)) {
					// In a nullable column the NULL_VALUE text becomes a Java null in the row
					// list.
					rowDataList.add(null);
				}
				else {
					rowDataList.add(colValue);
				}
			}
			catch (IOException ioe) {
				closeFile();
				throw new PssInspectRunTimeException("PrepareFile:getNextRow - I/O error reading columns, file=" + getFullFileName(), ioe);
			}
		}
		// Returns the shared list; the next getNextRow or getNextTable replaces its contents.
		return (rowDataList);
	}
	/**
	 * Consumes the two-byte end-of-table marker and throws if something else is found.
	 */
	public void validateEndOfTable() {
		myLogger.finer("Validating EOT for table " + currTableName);
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:validateEndOfTable - File was not opened succesfully, file=" + getFullFileName());
		}
		try {
			int endOfTable = this.dataInputStream.readUnsignedShort();
			if (endOfTable != PRP_END_OF_TABLE){
				throw new PssInspectRunTimeException("PrepareFile:validateEndOfTable - Expecting end of table record, found endOfTable=" + endOfTable +  ", file=" + getFullFileName());
			}
		}
		catch (IOException ioe) {
			closeFile();
			throw new PssInspectRunTimeException("PrepareFile:validateEndOfTable - I/O error reading EOT marker, file=" + getFullFileName(), ioe);
		}
	}
	/**
	 * Peeks at the next two bytes and resets in both branches, so the marker stays in the stream
	 * for validateEndOfTable or the next row header.
	 */
	public boolean isEndOfTable() {
		boolean endOfTableFound = false;
		myLogger.finer("Checking EOT for table " + currTableName);
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:isEndOfTable - File was not opened succesfully, file=" + getFullFileName());
		}
		try {
			// A read limit of 2 covers the single unsigned short read before reset.
			dataInputStream.mark(2);
			int endOfTable = this.dataInputStream.readUnsignedShort();
			if (endOfTable == PRP_END_OF_TABLE){
				endOfTableFound = true;
				dataInputStream.reset();
			}
			else {
				this.myLogger.finer("Not yet EOT, " + endOfTableFound);
				dataInputStream.reset();
			}
		}
		catch (IOException ioe) {
			closeFile();
			throw new PssInspectRunTimeException("PrepareFile:isEndOfTable - I/O error reading EOF marker, file=" + getFullFileName(), ioe);
		}
		return (endOfTableFound);
	}
	/**
	 * Unlike isEndOfTable, this consumes the end-of-file marker when found and resets only when
	 * the next value is something else.
	 */
	public boolean isEndOfFile() {
		boolean endOfFileFound = false;
		myLogger.finer("Checking EOF for file " + getFullFileName());
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:isEndOfFile - File was not opened succesfully, file=" + getFullFileName());
		}
		try {
			dataInputStream.mark(2);
			int endOfFile = this.dataInputStream.readUnsignedShort();
			if (endOfFile == PRP_END_OF_FILE){
				endOfFileFound = true;
			}
			else {
				this.myLogger.finer("Not yet EOF, " + endOfFileFound);
				dataInputStream.reset();
			}
		}
		catch (IOException ioe) {
			closeFile();
			throw new PssInspectRunTimeException("PrepareFile:isEndOfFile - I/O error reading EOF marker, file=" + getFullFileName(), ioe);
		}
		return (endOfFileFound);
	}
	public boolean hasIndexFile() {
		// only if index wasn't tested yet
		if (this.indexFile == null) {
			// Removes ".prepared" and appends ".index.prepared", so pw_avail_<timestamp>.prepared
			// gives pw_avail_<timestamp>.index.prepared.
			String nameWithoutSuffix = prepareFileName.substring(0, (prepareFileName.length() - PREPARE_FILE_SUFFIX.length()));
			prepareIndexFileName = nameWithoutSuffix + PREPARE_FILE_INDEX + PREPARE_FILE_SUFFIX;
			this.indexFile = new File(prepareFileDir, prepareIndexFileName);
			fileHasIndex = indexFile.exists();
			// The index PrepareFile is built even when the file is missing, using the same prefix,
			// timestamp flag, directory and encoding as this file.
			this.indexPrepareFile = new PrepareFile(prepareFileHost, prepareFileSid, prepareIndexFileName, prepareFileNamePrefix,
													prepareFileHasTimeStamp, true, errorData, prepareFileEncoding);
			myLogger.finer("Created indexFile, prepareIndexFileName=" + prepareIndexFileName + "," + "fileHasIndex=" + fileHasIndex);
		}
		return (fileHasIndex);
	}
	public PrepareFile getIndexFile() {
		return (indexPrepareFile);
	}
	/**
	 * Loads the index on the first call when an index file exists; without one the flag is still
	 * set and an empty table is returned from then on.
	 */
	public Hashtable getIndexTable() {
		if (!indexFileLoaded) {
			if (hasIndexFile()) {
				loadIndexFile();
			}
			indexFileLoaded = true;
		}
		return (indexFileTable);
	}
	/**
	 * Leaves the stream at the start of the named table's rows header, after its table header has
	 * been read. With an index entry it skips forward by the stored offset; without one it reads
	 * and skips table after table until the name matches or the file ends.
	 */
	public void findNextTable(String tableName){
		myLogger.finer("Trying to find table " + tableName + " from "+ getFullFileName());
		if (!fileIsOpen) {
			throw new PssInspectRunTimeException("PrepareFile:findNextTable - File was not opened succesfully, file=" + getFullFileName());
		}
		long tableOffset;
		if((this.getIndexTable().containsKey(tableName))){
			// Index entries hold Long values, put there by loadIndexFile.
			tableOffset = (Long)(this.getIndexTable().get(tableName));
		}
		else{
			tableOffset = -1;
		}
		String nextTableName = "";
		// Sequential scan: each skipped table has its rows read, its end marker checked and the
		// end of file tested, so the stream always stays on record boundaries.
		if (tableOffset == -1) {
			nextTableName = getNextTable();
			while(!nextTableName.equals(tableName)){
				this.myLogger.finer("Skipping table " + nextTableName);
				int rowNum;
				int numOfRows = getNumOfRows();
				this.myLogger.finer("Skippeing table " + nextTableName + " numOfRows=" + numOfRows);
				this.myLogger.finer("Skippeing table " + nextTableName + " getColumnsNames()=" + getColumnsNames());
				// set the limit for number of rows to traverse
				for (rowNum=1; numOfRows == -1 ? !isEndOfTable(): rowNum<=numOfRows; rowNum++) {
					myLogger.finer("Skipping table " + nextTableName + " row "  + rowNum);
					getNextRow();
				}
				validateEndOfTable();
				myLogger.finer("Finished skipping table " + nextTableName);
				// At end of file the loop stops with the last table's name, and the check below
				// then throws because the name differs.
				if (this.isEndOfFile()) {
					myLogger.finer("Reached EOF, did not find table " + tableName);
					break;
				}
				nextTableName = getNextTable();
			}
		}
		//table Offeset found
		else{
			// performs SKIP to bring the input stream to be at the beginning of the table
			long actualBytesSkipped = 0;
			// skip moves forward from the current read position, so the offset is counted from
			// where the stream is when this method is called.
			long neededBytesSkipped = tableOffset;
			this.myLogger.finer("Skipping " + neededBytesSkipped + " bytes to get to table " + tableName);
			int skip0 = 0;
			try {
				// skip may move fewer bytes than asked; progress resets the counter, and ten
				// zero-byte skips in a row, with 10 ms sleeps between them, give up. For example,
				// asking for 5000 bytes and getting 4096 leaves 904 for the next pass.
				while((neededBytesSkipped > 0) && (skip0 < 10)) {
					actualBytesSkipped = dataInputStream.skip(neededBytesSkipped);
					if (actualBytesSkipped <= 0) {
						skip0++;
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							// no worry
						}
					} else {
						neededBytesSkipped = neededBytesSkipped - actualBytesSkipped;
						skip0 = 0;
					}
				}
				if (skip0 == 10) {
					throw new PssInspectRunTimeException("PrepareFile:findNextTable - Cannot perform skip() for " + getFullFileName() + ", tableOffset=" + tableOffset);
				}
			}
			catch (IOException ioe) {
				throw new PssInspectRunTimeException("PrepareFile:findNextTable - Cannot perform skip() for " + getFullFileName() + ", actualBytesSkipped=" + actualBytesSkipped +
						", neededBytesSkipped=" + neededBytesSkipped, ioe);
			}
			// After the skip, the table header there is read to confirm that the offset landed on
			// the requested table.
			nextTableName = getNextTable();
		}
		if (!nextTableName.equals(tableName)) {
			throw new PssInspectRunTimeException("PrepareFile:findNextTable - " + tableName + " was not found in file " + getFullFileName());
		}
		else {
			myLogger.finer("Found table " + nextTableName);
		}
	}
	// check if file length is 0
	public boolean isEmpty(){
		// File.length also returns 0 when the file does not exist, so a missing file counts as
		// empty.
		return preparedFile.length() == 0;
	}
	// ====================================================================
	// 							Private Methods
	// ====================================================================
	private void loadIndexFile() {
		// Reads the single "Tables_Index" table of the index file into indexFileTable, mapping
		// each table name to a Long offset.
		if (hasIndexFile()) {
			if (indexPrepareFile != null) {
				myLogger.finer("Starting");
				// The index file gets its own 1000-byte buffer, so no name or offset in it may be
				// longer than 1000 bytes.
				byte[] indexFileBuffer = new byte[1000]; // assuming that the index files will not have too long rows
				indexPrepareFile.setByteBuffer(indexFileBuffer);
				indexPrepareFile.openFile();
				myLogger.finer("File " + indexPrepareFile.getFullFileName() + " opened!");
				int rowNum;
				int numOfRows;
				// index loop
				boolean oneTableRead = false;
				// isEndOfFile consumes the final marker, so the loop ends cleanly; a second table
				// in the file throws.
				while (!indexPrepareFile.isEndOfFile()) {
					if (oneTableRead) {
						throw new PssInspectRunTimeException("PrepareFile:loadIndexFile - More than one table in index file " + indexPrepareFile.getFullFileName());
					}
					String TablesIndexName = indexPrepareFile.getNextTable();
					if (!TablesIndexName.equals(PREPARE_INDEX_FILE_TABLE_NAME)) {
						throw new PssInspectRunTimeException("PrepareFile:loadIndexFile - Illegal table name " + TablesIndexName + ", file=" + getFullFileName());
					}
					else {
						numOfRows = indexPrepareFile.getNumOfRows();
						myLogger.finer("numOfRows=" + numOfRows);
						ArrayList tableColumnsNames = indexPrepareFile.getColumnsNames();
						// The offset is read from position 1 and the name from position 0, so the
						// columns must be stored in that order as well as having these names.
						if(tableColumnsNames.size() == 2 && tableColumnsNames.contains(PREPARE_INDEX_FILE_TABLE_NAME_COL) && tableColumnsNames.contains(PREPARE_INDEX_FILE_TABLE_OFFSET_COL)){
							myLogger.finer("indexPrepareFile.getColumnsNames()=" + indexPrepareFile.getColumnsNames());
							long absTableOffset = 0;
							// index table loop
							for (rowNum=1; numOfRows == -1 ? !indexPrepareFile.isEndOfTable(): rowNum<=numOfRows; rowNum++) {
								ArrayList rowData = indexPrepareFile.getNextRow();
								myLogger.finer("indexPrepareFile rowNum= " + rowNum + " rowData=" + rowData);
								// indexFileTable will have an entry containing the table namd and its absolute position in the prepare file (long numeric type).
								long tableOffset = Long.parseLong((String)(rowData.get(1)));
								// The stored offsets are gaps added up into running totals: rows
								// (A, 25) and (B, 400) give A at 25 and B at 425.
								absTableOffset += tableOffset;
								indexFileTable.put(rowData.get(0), new Long(absTableOffset));
							}
							indexPrepareFile.validateEndOfTable();
						}
						else {
							throw new PssInspectRunTimeException("PrepareFile:loadIndexFile - Illegal column names " + tableColumnsNames + ", file=" + getFullFileName());
						}
					}
				}
				// Only the index file is closed here; the data file's stream is untouched.
				indexPrepareFile.closeFile();
				myLogger.finer("File " + indexPrepareFile.getFullFileName() + " closed!");
			}
			else {
				throw new PssInspectRunTimeException("PrepareFile:loadIndexFile - No Index file available for file=" + getFullFileName());
			}
		}
		else {
			throw new PssInspectRunTimeException("PrepareFile:loadIndexFile - No Index file available for file=" + getFullFileName());
		}
	}
	//check the stamp file existance and delete it
	private void deleteStampFile(){
		// The stamp name swaps the ".prepared" suffix for ".prepared_ok"; a missing stamp is not
		// an error here.
		String nameWithoutSuffix = prepareFileName.substring(0, (prepareFileName.length() - PREPARE_FILE_SUFFIX.length()));
		String prepareStampFileName = nameWithoutSuffix + PREPARE_FILE_SUFFIX_OK;
		File stampFile = new File(prepareFileDir, prepareStampFileName);
		if (stampFile.exists()) {
			myLogger.finer("Deleting stamp file, prepareStampFileName=" + prepareStampFileName);
			boolean delStmapResult = stampFile.delete();
			if (!delStmapResult) {
				throw new PssInspectRunTimeException("PrepareFile:deleteStampFile - Unable to delete stamp file " + prepareStampFileName);
			}
		}
	}
	/**
	 * Increments the "retries" count in the stamp file and returns the new value, reading and
	 * writing it only on the first call per instance.
	 */
	public int getNumberOfLoadRetries() {
		if (numOfRetries == -1) {
			String nameWithoutSuffix = prepareFileName.substring(0, (prepareFileName.length() - PREPARE_FILE_SUFFIX.length()));
			String prepareStampFileName = nameWithoutSuffix + PREPARE_FILE_SUFFIX_OK;
			File stampFile = new File(prepareFileDir, prepareStampFileName);
			// A missing stamp file throws, so it must exist before the first call.
			if (!stampFile.exists()) {
				throw new PssInspectRunTimeException("PrepareFile:getNumberOfRetriesFtomStampFile - Stamp file not exists " + prepareStampFileName);
			}
			try {
				Properties m_properties = new Properties();
				FileInputStream fis = new FileInputStream(stampFile);
				m_properties.load(fis);
				fis.close();
				// A stamp with no retries key counts as -1, so the first call stores and returns
				// 0, and the next new instance gets 1.
				numOfRetries = Integer.parseInt(m_properties.getProperty("retries", "-1"));
				numOfRetries++;
				String s = "" + numOfRetries;
				m_properties.setProperty("retries", s);
				// The properties are written back with the new count before it is returned, so
				// each instance adds exactly one retry.
				FileOutputStream fos   = new FileOutputStream(stampFile);
				m_properties.store(fos, "Number of load retries");
				fos.close();
			}
			catch (IOException e) {
				throw new PssInspectRunTimeException("PrepareFile:getNumberOfLoadRetries - IO Error in Stamp file " + prepareStampFileName + " " + e.getMessage());
			}
		}
		return numOfRetries;
	}
	/**
	 * Returns true for chars outside the XML 1.0 character set: control chars other than tab, line
	 * feed and carriage return, any surrogate half on its own, and 0xFFFE and 0xFFFF.
	 */
	private boolean illegalChar(char c) {

		// Characters 0x00, 0x01, ..., 0x1F (except 9 (0x9), 10 (0xA), and 13 (0xD) are not allowed.
		// Valid characters are all characters from the ranges [0x20,0xD7FF] and [0xE000,0xFFFD] , plus 0x9, 0xA, and 0xD.
		if ((c > 0x1F && c < 0xD800) || (c > 0xDFFF && c < 0xFFFE)) return false;
		// For example 0x09 is kept, while 0x0B and 0x00 are reported as illegal.
		if (c <= 0x1F) {
			return c != 0x9 && c != 0xA && c != 0xD;
		} else if (c <= 0xDFFF && c >= 0xD800) {
		// surrogate, cannot validate without the next value, treated as illegal
			return  true;
		}
		// Only 0xFFFE and 0xFFFF reach this line, since every other value was handled above.
		return c >= 0xFFFE;

	}
}
