/*
 * Locates and reads the binary "prepared" files kept in a per-host, per-SID data directory. Static
 * helpers build the local and server directory paths and list the candidate files; each name is
 * wrapped in a manager, and the listed managers are sorted by name. The constructor checks each
 * name's prefix and suffix and reads the timestamp embedded in it. A caller must call openFile
 * before readNextHeader or readNextRecord, and closeFile afterwards; openFile checks the header
 * and the body timestamp against the name. deleteFile works only on a closed file and also removes
 * the matching ".prepared_ok" stamp file.
 */
package com.sydalia.oracle.tuner.schemaTrack;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.fp.PrepareFileFilter;
import com.sydalia.oracle.fp.PrepareFileNoStampFilter;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Description: Manages prepared files (reads them and extracts their records) used by Schema Track Engine.
 */
public final class SchemaTrackFileManager {

    // prepare file, constants declaration
    public static final String PREPARE_FILE_SUFFIX = ".prepared";
    /**
     * Suffix of the companion stamp file that deleteStampFile removes with a deleted ".prepared"
     * file; it replaces ".prepared" in the name rather than being appended to it.
     */
    public static final String PREPARE_FILE_SUFFIX_OK = ".prepared_ok";
    public static final String PREPARE_FILE_PREFIX = "schema_info_";
    private static final String PREPARED_FILE_FP_DIR = "data";
    private static final String ERROR_DATA_FP_DIR = "error_data";
    private static final String PREPARED_FILE_SERVER_DIR = "prepare";
    /**
     * Value 0x0101 (257) that the first unsigned short of a file must equal, or openFile throws.
     */
    private static final int PRP_FILE_HEADER = 0x0101;

    /**
     * Separator of this machine, used for local paths; server-side paths use the separator
     * PssHostType gives for the host instead.
     */
    private static final String pathSep = System.getProperty ("file.separator");
    /**
     * Fixed-width pattern of 19 characters, ordered from year down to second. Its length is also
     * used to cut the timestamp out of a file name and to read it from the file body, so both must
     * keep exactly this width.
     */
    private static final String prepareFileTimeStampFormat = "yyyy_MM_dd_HH_mm_ss";

    /**
     * Each instance keeps its own formatter because SimpleDateFormat holds mutable parsing state;
     * the constructor switches it to GMT before any parsing.
     */
    private final SimpleDateFormat prepareFileDateFormatter = new SimpleDateFormat(prepareFileTimeStampFormat);

    // content of file (as constructor parameters)
    private final String prepareFileHost;
    private final String prepareFileSid;
    private final String prepareFileDir;
    private final String prepareFileNamePrefix;
    private final String prepareFileName;
    private final String prepareFileEncoding;
    private final Timestamp prepareFileTimeStamp;
    private final boolean prepareFileIsIndex;

    // this is where we access the file and its data
    private final File preparedFile;
    /**
     * Set by openFile; readNextHeader and readNextRecord use dataInputStream directly, so they
     * need a prior successful openFile.
     */
    private FileInputStream fileInputStream = null;
    private DataInputStream dataInputStream = null;
    private boolean fileIsOpen = false;

    // dealing with index file, if exists.
    private boolean fileHasIndex = false;
    private File indexFile = null;
    private String prepareIndexFileName = null;
    private SchemaTrackFileManager indexPrepareFile = null;

    private static final int BUFFER_SIZE = 100000;
    /**
     * Shared scratch buffer for field bytes and the body timestamp. Field lengths arrive as signed
     * shorts, so at most 32767 bytes are read into it at once.
     */
    private byte [] byteBuffer = new byte [65535];    // Assumes field or column name will not exceed 64k.

    /**
     * Timestamp read from the file body by openFile; it must equal the one parsed from the file
     * name.
     */
    private Timestamp fileInternalTimeStamp;
    private String currTableName = "";
    private int currTableNumOfCols = 0;
    private final ArrayList currTableColNamesList = new ArrayList(0);
    private final Hashtable indexFileTable = new Hashtable();
    private int [] currTableColMaxSizeArray = null;
    private int [] currTableColTypeArray    = null;
    private boolean [] currTableColNullIndArray = null;
    private int currTableNumOfRows = 0;
    private int currTableRowsCounter = 0;
    private ArrayList rowDataList = null;

    private Logger stLogger = null;

    /**
     * Public and static, so one value serves every instance; getFpRootDir fills it on first use
     * and keeps any value already set.
     */
    public static String fpRootDir = null;
    private static final String COL_NULL_VALUE = "NULL_VALUE";

    private static final int PRP_COL_NULL_IND = 1;

    /**
     * Caches the root directory from FpMain on the first call; later calls return the cached
     * value.
     */
    public static String getFpRootDir() {
    	if (fpRootDir == null) {
			fpRootDir = FpMain.getFpRootDir();
    	}
    	return fpRootDir;
    }

    /**
     * Builds "<root>/<host>/<sid>/data" with the local separator; the constructor and
     * getPreparedFilesList both work in this directory.
     */
    public static String getPrepareFileFpDir(String prpHostName, String prpSidName) {
        return getFpRootDir() + pathSep + prpHostName + pathSep + prpSidName + pathSep + PREPARED_FILE_FP_DIR;
    }

    public static String getErrorDataFpDir(String prpHostName, String prpSidName) {
        return getFpRootDir() + pathSep + prpHostName + pathSep + prpSidName + pathSep + ERROR_DATA_FP_DIR;
    }

    /**
     * Same layout as getPrepareFileFpDir, but under FpMain's relative root instead of the absolute
     * one.
     */
    public static String getPrepareFileFpRelativeDir(String prpHostName, String prpSidName) {
        return FpMain.getFpRelativeRootDir() + pathSep + prpHostName + pathSep + prpSidName + pathSep + PREPARED_FILE_FP_DIR;
    }

    /**
     * Returns the relative server path "products/oracle/<sid>/prepare", joined with the separator
     * PssHostType reports for the host; the host name only selects that separator.
     */
    public static String getPrepareFileServerDir(String prpHostName, String prpSidName) {
        String remotePathSep = PssHostType.getPathSep(prpHostName); 
        return "products" + remotePathSep + "oracle" + remotePathSep + prpSidName + remotePathSep + PREPARED_FILE_SERVER_DIR;
    }

    // builds a sorted list of the prepared files found in the data directory
    public static List getPreparedFilesList(String prpHostName, String prpSidName, String prpPrefix, 
    		boolean sortOrder, String encoding, Logger myLogger) {
        ArrayList preparedFilesArrayList = new ArrayList();
        String preparedFilesDirName = getPrepareFileFpDir(prpHostName, prpSidName);
        File preparedFilesDir = new File(preparedFilesDirName);
        myLogger.finer("preparedFilesDir="+preparedFilesDir.toString());
        PrepareFileFilter prepareFileFilter = new PrepareFileFilter(prpPrefix, PREPARE_FILE_SUFFIX, false);
        myLogger.finer("prpPrefix="+prpPrefix);
        // File.list returns null when the directory is missing or cannot be read; that case yields
        // an empty list rather than an error.
        String [] filesList = preparedFilesDir.list(prepareFileFilter);
        if (filesList != null) {
            SchemaTrackFileManager [] preparedFileArray = new SchemaTrackFileManager [filesList.length];
            for (int i=0; i<preparedFileArray.length; i++) {
            	// A name that passes the filter but fails the constructor's prefix, suffix or
            	// timestamp checks throws, and that aborts the whole listing.
            	SchemaTrackFileManager newPrepareFile = new SchemaTrackFileManager(prpHostName, prpSidName,
                                                        filesList[i], prpPrefix, encoding, myLogger);
                preparedFileArray[i] = newPrepareFile;
            }
            preparedFilesArrayList.addAll(Arrays.asList(preparedFileArray));
        } else {
        	myLogger.finer("no files found!");
        }
        // Sorting by full name also sorts by time, because all entries share the directory and
        // prefix and the stamp is zero-padded from year down to second. sortOrder true puts the
        // newest first.
        PrepareFileNameComparator prepareFileNameComparator = new PrepareFileNameComparator(sortOrder);
        Collections.sort(preparedFilesArrayList, prepareFileNameComparator);
        myLogger.finer("preparedFilesArrayList=%s", new Object[] {preparedFilesArrayList});
        return preparedFilesArrayList;
    }

    // returns the prepared files accepted by the no-stamp filter
    public static List getPreparedFilesWithoutStmapList(String prpHostName, String prpSidName, String prpPrefix, 
    		                                                boolean prepareFileHasTimeStamp, String encoding) {
        // Unlike getPreparedFilesList, this returns plain File objects in directory-listing order,
        // unsorted, and applies none of the constructor's name checks.
        ArrayList filesArrayList = new ArrayList();
        String preparedFilesDirName = getPrepareFileFpDir(prpHostName, prpSidName);
        File preparedFilesDir = new File(preparedFilesDirName);
        PssOracleFpLoggers.mainLogger.finer("preparedFilesDir="+preparedFilesDir.toString());
        PrepareFileNoStampFilter prepareFilesWithoutStampFilter = new PrepareFileNoStampFilter(prpPrefix, PREPARE_FILE_SUFFIX);
        PssOracleFpLoggers.mainLogger.finer("prpPrefix="+prpPrefix);
        String [] fileNamesList = preparedFilesDir.list(prepareFilesWithoutStampFilter);
        if (fileNamesList != null) {
            File [] filesArray = new File [fileNamesList.length];
            for (int i=0; i<filesArray.length; i++) {
                File pwFile = new File(preparedFilesDirName, fileNamesList[i]);
                filesArray[i] = pwFile;
            }
            filesArrayList.addAll(Arrays.asList(filesArray));
        } else {
            PssOracleFpLoggers.mainLogger.finer("no files found!");
        }
        PssOracleFpLoggers.mainLogger.finer("filesArrayList="+filesArrayList);
        return filesArrayList;
    }

 // constructor with all parameters
    public SchemaTrackFileManager(String prpHostName, String prpSidName, String prpFileName, 
    		String prpFilePrefix, String prpEncoding, Logger myLogger) {

        // Set before the stamp in the name is parsed below, so both that stamp and the body stamp
        // read later in openFile are taken as GMT.
        prepareFileDateFormatter.setTimeZone(InspectConstants.gmtTimeZone);

        stLogger = myLogger;

        prepareFileHost = prpHostName;
        prepareFileSid = prpSidName;
        prepareFileDir = getPrepareFileFpDir(prpHostName, prpSidName);

        prepareFileNamePrefix = prpFilePrefix;
        prepareFileName = prpFileName;
        // Each failed check logs at FINE and throws, so no instance is built from an invalid name.
        if (!prpFileName.startsWith(prpFilePrefix)) {
        	  myLogger.log(Level.FINE, "5001006", "Schema Track file %s does not contain required prefix %s.", 
        			                                   new Object[] {prpFileName, prpFilePrefix});
            throw new PssInspectRunTimeException(
                "SchemaTrackFileManager:SchemaTrackFileManager - File " + prpFileName + " does not contain required prefix " + prpFilePrefix);
        }

        // Requires the exact ".prepared" ending, so a ".prepared_ok" stamp file name is rejected
        // here.
        if (!prpFileName.endsWith(PREPARE_FILE_SUFFIX)) {
      	  myLogger.log(Level.FINE, "5001007", "Schema Track file %s does not contain legal suffix %s.", 
              new Object[] {prpFileName, PREPARE_FILE_SUFFIX});
            throw new PssInspectRunTimeException(
                    "SchemaTrackFileManager:SchemaTrackFileManager - File " + prpFileName + " does not contain legal suffix " + PREPARE_FILE_SUFFIX);
        }
        prepareFileIsIndex = false;

        // make sure timestamp string is of legal format and get Timestamp object
        if (prpFileName.length() <= (prepareFileTimeStampFormat.length()+PREPARE_FILE_SUFFIX.length())) {
        	  myLogger.log(Level.FINE, "5001008", "Schema Track file %s does not contain legal timestamp format %s.", 
  	                                                new Object[] {prpFileName, prepareFileTimeStampFormat});
            throw new PssInspectRunTimeException(
                    "SchemaTrackFileManager:SchemaTrackFileManager - File " + prpFileName + " does not contain legal timestamp format " + prepareFileTimeStampFormat);
        }

        // With prefix "schema_info_" (12 chars), the 19-char stamp takes characters 12 through 30
        // and ".prepared" follows, giving a 40-char name. The length check above compares against
        // 19 + 9 = 28, the widths of the stamp and the suffix.
        String timeStampStr = prpFileName.substring(prpFilePrefix.length(), (prpFilePrefix.length()+prepareFileTimeStampFormat.length()));
        myLogger.finer("timeStampStr="+timeStampStr);
        // Parsed with this instance's GMT formatter; openFile compares the body stamp against this
        // result, and toString prints it.
        Timestamp fileTimeStmap = SharedUtilities.parse(prepareFileDateFormatter, timeStampStr);
        prepareFileTimeStamp = fileTimeStmap;

        PssLanguageEncoding.validateEncodingName(prpEncoding);
        prepareFileEncoding = prpEncoding;

        // Fixed here from the directory and the name; openFile, deleteFile and getFullFileName use
        // it afterwards.
        preparedFile = new File(prepareFileDir, prepareFileName);

        myLogger.finer("Created this.toString()="+this.toString()+" preparedFile="+preparedFile.toString());
    }

    // constructor from HostName, Sid, prepare File prefix and a timestamp
    public SchemaTrackFileManager(String prpHostName,
                                  String prpSidName,
                                  String prpPrefix,
                                  Timestamp prpTimeStamp,
    		                          String prpEncoding, Logger myLogger) {

        // Builds the name as prefix + formatted stamp + ".prepared" and passes it to the main
        // constructor, so the generated name must pass the same prefix, suffix and timestamp
        // checks.
        this(prpHostName, prpSidName, 
        		 prpPrefix + SharedUtilities.getFormatter(prepareFileTimeStampFormat).format(prpTimeStamp) + PREPARE_FILE_SUFFIX, 
        		 prpPrefix, 
        		 prpEncoding, myLogger);
    }

    public String getHost() { return prepareFileHost; }
    public String getSid() { return prepareFileSid; }
    public String getFileName() { return prepareFileName; }
    public String getFileNamePrefix() { return prepareFileNamePrefix; }
    public String getFileDir() { return prepareFileDir; }
    public String getEncoding() { return prepareFileEncoding; }

    public int getRowNum() {return currTableRowsCounter; }
    /**
     * Returns the internal list itself, so a caller's changes are seen by this instance.
     */
    public ArrayList getColumnsNames() { return currTableColNamesList; }

    /**
     * Prints the timestamp parsed from the name, in GMT, not the one openFile reads from the body.
     */
    public String toString() {
        return  "prepareFileDir=" + prepareFileDir
          + ", prepareFileName=" + prepareFileName
          + ", prepareFileTimeStamp=" + PsDateFormat.formatGMT(prepareFileTimeStamp)
          + ", prepareFileEncoding=" + prepareFileEncoding;
    }

    // returns the exact and updated file name with its full path
    public String getFullFileName() {
        // Before opening, the path is joined from the directory and the name with the local
        // separator. Once open, it comes from preparedFile, which was built from the same two
        // parts.
        String fileFullNameResult;
        if (!fileIsOpen) {
            fileFullNameResult = prepareFileDir + pathSep + prepareFileName;
        } else {
            fileFullNameResult = preparedFile.getPath();
        }
        return fileFullNameResult;
    }


    public boolean fileExists() {
    	// Tests a fresh File for the same directory and name; the result does not depend on
    	// whether the file is open.
    	File testFile = new File(prepareFileDir, prepareFileName);
      stLogger.finer("Testing testFile="+getFullFileName());
      return testFile.exists();
    }

    /**
     * Reads the next two bytes as a signed short, so values above 0x7FFF come back negative. An
     * I/O failure, including end of file, is logged and rethrown as a runtime exception.
     */
    public int readNextHeader() {
    	int fileHeader = 0;
    	try {
	        	fileHeader = dataInputStream.readShort();
	    } catch (IOException e) {
	    	stLogger.log(Level.FINE, "5001009", "Schema Track I/O error in file %s.", new Object[] {getFullFileName()}, e);
	        throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - I/O error 1, file="+getFullFileName(), e);
	    }
    	
    	return fileHeader;
    }

    /**
     * Reads one record: a short field count, then for each field a short length followed by that
     * many bytes. A count of zero or less yields an empty array. A length of zero or less yields a
     * null entry and consumes no bytes. For example, count 2 with lengths 3 and 0 reads three
     * bytes into the first field and leaves the second null.
     */
    public String[] readNextRecord() {
    	String recordFields[] = null;
        try {
        	short fieldsNo = dataInputStream.readShort();
        	if (fieldsNo > 0) {
        		recordFields = new String[fieldsNo];
        	} else {
        		recordFields = new String[0];
        	}
        	for (int i=0; i<fieldsNo; i++) { 
        		short fieldLen = dataInputStream.readShort();
        		if (fieldLen > 0) {
	        		dataInputStream.readFully(byteBuffer, 0, fieldLen);
	        		// The bytes are decoded with the platform default charset into a new String,
	        		// so the next field can reuse the shared buffer.
	        		recordFields[i] = new String(byteBuffer, 0, fieldLen);
        		} else {
        			recordFields[i] = null;
        		}
        	}
    	} catch (IOException e) {
        	stLogger.log(Level.FINE, "5001009", "Schema Track I/O error in file %s.", new Object[] {getFullFileName()}, e);
            throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - I/O error 1, file="+getFullFileName(), e);
        }
    	
    	return recordFields;
    }
    
    // the open file method
    public void openFile() {
        stLogger.finer("Trying to open preparedFile="+getFullFileName());
        if (!preparedFile.exists()) {
            throw new PssInspectRunTimeException(
                    "SchemaTrackFileManager:openFile - File " + getFullFileName() + " does not exists!");
        }
        try {
            fileInputStream = new FileInputStream(preparedFile);
        } catch (IOException e) {
            throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - Cannot open File Object, file="+getFullFileName());
        }
        dataInputStream = new DataInputStream(new BufferedInputStream(fileInputStream, BUFFER_SIZE));
        // The flag is set before the checks, so if the header or timestamp check throws, the
        // streams stay open and closeFile can still release them.
        fileIsOpen = true;
        int fileHeader;
        try {
            // Read as unsigned, unlike in readNextHeader, so the value compares directly with the
            // positive constant 257.
            fileHeader = dataInputStream.readUnsignedShort();
            dataInputStream.readUnsignedShort();  // its value and meaning is not being used at the momment
        } catch (IOException e) {
        	stLogger.log(Level.FINE, "5001009", "Schema Track I/O error in file %s.", new Object[] {getFullFileName()}, e);
            throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - I/O error 1, file="+getFullFileName(), e);
        }
        if (fileHeader != PRP_FILE_HEADER) {
        	stLogger.log(Level.FINE, "5001010", "Schema Track expecting file header record, file= %s, fileHeader= %s.", 
    			                                    new Object[] {getFullFileName(), fileHeader+""});
            throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - Expecting file header record, file="+getFullFileName()+" fileHeader="+fileHeader);
        }
        try {
        	  int timestampLen = prepareFileTimeStampFormat.length();
            // readFully waits until all 19 bytes are read, or throws EOFException, which the catch
            // below reports as I/O error 2.
            dataInputStream.readFully(byteBuffer, 0, timestampLen);
            String internalTimeStampString = new String(byteBuffer, 0, timestampLen);
            fileInternalTimeStamp = SharedUtilities.parse(prepareFileDateFormatter, internalTimeStampString);
            // Both stamps are parsed by the same GMT formatter, so equal text gives equal
            // timestamps; a difference means the body does not match this file's name.
            if (!fileInternalTimeStamp.equals(prepareFileTimeStamp)){
            	stLogger.log(Level.FINE, "5001011", "Schema Track Mismatch between timestamps, fileInternalTimeStamp = %s , prepareFileTimeStamp = %s, file = %s.", 
                    new Object[] {PsDateFormat.formatGMT(fileInternalTimeStamp), PsDateFormat.formatGMT(prepareFileTimeStamp), getFullFileName()});
                throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - Mismatch between timestamps, fileInternalTimeStamp="+
                                                      PsDateFormat.formatGMT(fileInternalTimeStamp)+","+
                                                      "prepareFileTimeStamp="+PsDateFormat.formatGMT(prepareFileTimeStamp)+", file="+getFullFileName());
            }
        } catch (IOException e) {
          stLogger.log(Level.FINE, "5001009", "Schema Track I/O error in file %s.", new Object[] {getFullFileName()}, e);
            throw new PssInspectRunTimeException("SchemaTrackFileManager:openFile - I/O error 2, file="+getFullFileName(), e);
        }
    }


    /**
     * Throws if the file is not open, so a second close is an error. Closing dataInputStream also
     * closes the buffered and file streams it wraps. If either close throws, fileIsOpen stays
     * true.
     */
    public void closeFile() {
        if (!fileIsOpen) {
        	  stLogger.log(Level.FINE, "5001012", "Schema Track file %s was not opened succesfully.", 
        		                                    new Object[] {getFullFileName()});
            throw new PssInspectRunTimeException(
             "SchemaTrackFileManager:closeFile - File was not opened succesfully, file="+getFullFileName());
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException e) {
            	  stLogger.log(Level.FINE, "5001013", "Schema Track cannot close dataInputStream Object, file = %s.", 
       			                                         new Object[] {getFullFileName()}, e);
                throw new PssInspectRunTimeException("SchemaTrackFileManager:closeFile - Cannot close dataInputStream Object, file="+getFullFileName(), e);
            }
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
            	  stLogger.log(Level.FINE, "5001013", "Schema Track cannot close dataInputStream Object, file = %s.", 
 			                                             new Object[] {getFullFileName()}, e);
                throw new PssInspectRunTimeException("SchemaTrackFileManager:closeFile - Cannot close fileInputStream Object, file="+getFullFileName(), e);
            }
        }

        stLogger.finer("Closing preparedFile, "+getFullFileName());

        fileIsOpen = false;
    }


    /**
     * Refuses while the file is open. The prepared file is deleted first and its stamp file only
     * afterwards, so a failure to delete the data file leaves the stamp file in place.
     */
    public void deleteFile() {
        if (fileIsOpen){
          stLogger.log(Level.FINE, "5001014", "Schema Track cannot delete opened file %s.", 
                                                   new Object[] {getFullFileName()});
            throw new PssInspectRunTimeException(
             "SchemaTrackFileManager:deleteFile - File is open, cannot delete it!, file="+getFullFileName());
        }

        stLogger.finer("Deleting preparedFile, "+getFullFileName());

        if (!preparedFile.delete()) {
        	  stLogger.log(Level.FINE, "5001015", "Schema Track unable to delete %s file.", 
                                                   new Object[] {getFullFileName()});
            throw new PssInspectRunTimeException(
             "SchemaTrackFileManager:deleteFile - Unable to delete file, file="+getFullFileName());
        }

        deleteStampFile();
    }

    // deletes the matching stamp file, if it exists
    private void deleteStampFile() {
      // For example, "schema_info_<stamp>.prepared" becomes "schema_info_<stamp>.prepared_ok": the
      // 9-char suffix is dropped and the 12-char one appended.
      String nameWithoutSuffix = prepareFileName.substring(0, (prepareFileName.length() - SchemaTrackFileManager.PREPARE_FILE_SUFFIX.length()));
      String prepareStampFileName = nameWithoutSuffix + SchemaTrackFileManager.PREPARE_FILE_SUFFIX_OK;
      File stampFile = new File(prepareFileDir, prepareStampFileName);
      // A missing stamp file is not an error; only a stamp file that exists and cannot be deleted
      // throws.
      if (stampFile.exists()) {
      	stLogger.finer("Deleting stamp file, prepareStampFileName="+prepareStampFileName);
        if (!stampFile.delete()) {
        	  stLogger.log(Level.FINE, "5001016", "Schema Track unable to delete %s stamp file.", 
                                                   new Object[] {prepareStampFileName});
            throw new PssInspectRunTimeException(
             "SchemaTrackFileManager:deleteStampFile - Unable to delete stamp file "+prepareStampFileName);
        }
      }
    }

    /**
     * Orders managers by full path. false gives ascending order, oldest first for names with the
     * same prefix; true swaps the operands for descending order.
     */
    private static class PrepareFileNameComparator implements Comparator {
        private final boolean sortOrder;
        public PrepareFileNameComparator(boolean newSortOrder) {
            sortOrder = newSortOrder;
        }
        public int compare(Object f1, Object f2) {
            SchemaTrackFileManager file1 = (SchemaTrackFileManager)f1;
            SchemaTrackFileManager file2 = (SchemaTrackFileManager)f2;

            if (sortOrder) {
            	return file2.getFullFileName().compareTo(file1.getFullFileName());
            }
			return file1.getFullFileName().compareTo(file2.getFullFileName());
        }
    }
}
