/*
 * Handles one Insight OA list request: it validates the request, finds a prepared data file for
 * each requested database instance at the requested start time, and streams the matching records
 * as XML rows. validateInput fills the machine filter fields and the parallel per-instance arrays
 * that checkDataAvail and process then read, and process calls it first. process writes the rowset
 * start element, a columns header, the rows and rowset-info. putErrorXmlElement must follow
 * process to write the error element and close the rowset. I/O and runtime failures inside
 * process's main block are stored in errorElement and errorDetected rather than thrown.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.PreparedFile;
import com.sydalia.db.loader.PreparedFilesManager;
import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.db.loader.conf.parsers.Parser;
import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.ConditionExpression;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeErrorException;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlErrorElement;
import com.sydalia.oracle.shared.XmlUtilities;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Fields are set by validateInput and process and are never reset.
 */
final class InsightRequestProcessor {
    /**
     * Message name passed to getAvailableFilesList when looking up each instance's data file.
     */
    public static final String OR_INSIGT_OA_DATA_MSG = "or-insight-oa-data";
	// allowed spheres
	private static final String[] validSphere   ={"insight-oa-agent"};
	// allowed methods
	private static final String[] validMethods  ={"list"};
	// the request parser
	private final RequestParser requestParser;
	// output
	private final PrintStream xmlOutputPrintStream;
	// request id
	private final String       myRequestId;
	// machine name, from the machine filter condition
	private String			   machineName;
	// operator of the machine filter condition
    private String             machineOperator;
    // start of the requested time frame, in milliseconds
	private long               requestStartTime;
	// when set, data must be available for every requested instance
    private boolean            insightRetryFlag = false;
	/**
	 * Number of comma-separated entries in the instance-name condition; sidNames, hostNames,
	 * charSet and fileList are all sized to it and share one index per instance.
	 */
	private int   			   instancesCount        = 0;
    private String[]           sidNames            = null;
    private String[]           hostNames            = null;
    /**
     * Character set from each instance's nls-charset parameter, turned into the reader encoding in
     * process.
     */
    private String[]           charSet            = null;
    /**
     * Data file found by checkDataAvail for each instance; an entry stays null when no file
     * matched, and process skips that instance.
     */
    private PreparedFile[]	   fileList            = null;
	// the error element reported for this request
	private Element errorElement     =
		XmlErrorElement.getErrorElement(0, "No Error");
	/**
	 * Set when process ends with an error; then no rowset-info is written and errorElement holds
	 * the error.
	 */
	private boolean errorDetected = false;

	public InsightRequestProcessor(RequestParser newRequestQuery,
								   PrintStream xmlOutputPrintStream) {
		requestParser    = newRequestQuery;
		this.xmlOutputPrintStream = xmlOutputPrintStream;

		myRequestId = newRequestQuery.getRequestId();
	}

	/**
	 * Return the parser object that is the structure for the oracle
	 * request from the client side.
	 * 
	 * @return The parser object.
	 */
	public RequestParser getRequestParser() {
		return requestParser;
	}

	/**
	 *  
	 * @return True if an error was detected during processing of the
	 *         original request from the client side.
	 */
	public boolean getErrorDetected() {
		return errorDetected;
	}

	/**
	 * Validate the input of this request:
	 * - make sure it has the right sphere and method name in the referral of the request
	 * - read the retry flag from the navigation conditions
	 * - a machine condition must be present in the filter section
	 * - get the instance names for which the data is wanted
	 * - every instance must have Insight OA installed
	 * - the requested from-time must start at a time slice boundary
	 */
	private void validateInput() {
		// Sphere attribute validation
		String sphere = requestParser.getReferral().getSphere();
		if (!Arrays.asList(validSphere).contains(sphere))
			throw new PssInspectRunTimeException("InsightRequestProcessor:validateInput - Invalid sphere " + sphere);
		// Method attribute validation
		String method = requestParser.getReferral().getMethod();
		if (!Arrays.asList(validMethods).contains(method))
			throw new PssInspectRunTimeException("InsightRequestProcessor:validateInput - Invalid method " + method);
		// Epoch milliseconds of the requested from-time; it is checked against each instance's
		// time slice below and used as the exact timestamp of the data file.
		requestStartTime = requestParser.getContext().getTimeFrame().getFromTime().getTime();
		// The retry flag is optional in the navigation path: when absent it counts as "0", and
		// only the exact value "1" turns it on.
		ConditionEntity retryCond = new ConditionEntity("insight-oa-retry-flag", "");
		int retryCondIndex= requestParser.getContext().getNavConditions().indexOf(retryCond);
		String retryCondValue;
		if (retryCondIndex == -1)
			retryCondValue = "0";
		else
			retryCondValue = ((ConditionEntity)requestParser.getContext().getNavConditions().get(retryCondIndex)).getSingleValue();
		if (retryCondValue.equals("1"))
			insightRetryFlag = true;
		PssOracleFpLoggers.mainLogger.fine("insightRetryFlag=" + insightRetryFlag);
		ConditionExpression filterCondsExpr=requestParser.getContext().getFilterCondsExpression();
		// The machine condition is found by name, and its index then selects the entity from the
		// parallel conditions list.
		int    machineCondIndex=filterCondsExpr.getConditionsNamesList().indexOf("machine");
		if (machineCondIndex == -1)
			throw new PssInspectRunTimeErrorException(InspectConstants.ERR_INTERNAL_ERROR, "InsightRequestProcessor:validateInput no machine-condition in <filter> section!");
		ConditionEntity machineCond=(ConditionEntity)filterCondsExpr.getConditionsList().get(machineCondIndex);
		// Only a single value is taken; records are later kept only when this name appears between
		// semicolons in their TBL field.
		machineName     =machineCond.getSingleValue();
		machineOperator =machineCond.getOperator();
		PssOracleFpLoggers.mainLogger.fine("machineName=" + machineName + "," + "machineOperator=" + machineOperator);
		// Instance names validation
		ConditionEntity instNameCond = new ConditionEntity("instance-name", "");
		int   instCondIndex=requestParser.getContext().getNavConditions().indexOf(instNameCond);
		String instancesNames;
		if (instCondIndex == -1)
			throw new PssInspectRunTimeErrorException(InspectConstants.ERR_INSTANCE_MUST_BE_SELECTED, "InsightRequestProcessor:validateInput no intance-name condition in navigation path!");
		else
			instancesNames = ((ConditionEntity)requestParser.getContext().getNavConditions().get(instCondIndex)).getSingleValue();

		PssOracleFpLoggers.mainLogger.fine("instancesNames=" + instancesNames);
		// The value is a comma-separated list such as "ORCL(host1),TEST(host2)"; an empty value
		// yields no tokens and is rejected.
		StringTokenizer allInstancesTokens = new StringTokenizer(instancesNames, ",");
		if (allInstancesTokens.countTokens() < 1)
			throw new PssInspectRunTimeException("InsightRequestProcessor:validateInput - Invalid instancesNames " + instancesNames);
		instancesCount=allInstancesTokens.countTokens();
		PssOracleFpLoggers.mainLogger.fine("instancesCount=" + instancesCount);
		charSet		= new String[instancesCount];
		sidNames   	= new String[instancesCount];
		hostNames  	= new String[instancesCount];
		fileList   	= new PreparedFile[instancesCount];
		int instanceCounter=0;
		while (allInstancesTokens.hasMoreTokens()) {
			String singleInstanceName = allInstancesTokens.nextToken();
			// Splitting on both parentheses gives two tokens for a well-formed entry, so
			// "ORCL(host1)" yields sid "ORCL" and host "host1"; any other count, such as a missing
			// host, is rejected.
			StringTokenizer instanceTokens = new StringTokenizer(singleInstanceName,"()");
			if (instanceTokens.countTokens() != 2)
				throw new PssInspectRunTimeException("InsightRequestProcessor:validateInput - Invalid singleInstanceName " + singleInstanceName);
			String sidName    = instanceTokens.nextToken();
			String hostName   = instanceTokens.nextToken();
			PssOracleFpLoggers.mainLogger.fine("#product-IS# #installation-ISOA# request for host " + hostName + " sid=" + sidName);
			GlobalParams globalParams = GlobalParamsMgr.getParams		(hostName, sidName);
			if (!globalParams.getBooleanParam("OROA")) 
				throw new PssInspectRunTimeException("InsightRequestProcessor:validateInput - instance " + singleInstanceName + " does not have Interpoint OA installed!");
			// The slice length parameter is in minutes: 15 gives 15*60*1000 = 900000 ms, so a
			// from-time of 10:15:00 UTC divides evenly and passes, while 10:20:00 leaves a
			// remainder and is rejected.
			int timeSliceMiliSeconds = Integer.parseInt(globalParams.getParam("collector.time-slice-length")) * 60 * 1000;
			if (requestStartTime%timeSliceMiliSeconds != 0)
				throw new PssInspectRunTimeException("InsightRequestProcessor:validateInput - requested from-time does not start at time slice boundary!");
			sidNames [instanceCounter]   = sidName;
			hostNames[instanceCounter]   = hostName;
			charSet  [instanceCounter]   = globalParams.getParam("nls-charset");
			// Filled later by checkDataAvail, and only for instances that have a data file.
			fileList [instanceCounter]   = null;
			++instanceCounter;
		} 
	} 
	
	/**
	 * for each requested instance get a PreparedFile Object
	 * for the given from time
	 * 
	 * return how many instances was returned with data
	 * the PreparedFile from which yo can get the parser to handle the file as well as the name of the file
	 * 
	 */
    private int  checkDataAvail(Timestamp prepareFileTs) {
    	int  dataFilescounter=0;
    	String       sidName;
    	String       hostName;
    	PreparedFilesManager fileMgr;
    	List acceptedLoadList;
		LoaderConfiguration config = LoaderConfiguration.getConfiguration("OR" , "oracle");

        for (int instanceCounter=0; instanceCounter < instancesCount ; ++instanceCounter ) { 
        	sidName          = sidNames[instanceCounter];
        	hostName         = hostNames[instanceCounter];
        	fileMgr          = new PreparedFilesManager(hostName, sidName, config, PssOracleFpLoggers.mainLogger);
            // A new manager per instance lists files of the Insight OA data message whose
            // timestamp compares equal to prepareFileTs.
            acceptedLoadList = fileMgr.getAvailableFilesList(OR_INSIGT_OA_DATA_MSG, prepareFileTs, PreparedFilesManager.EQ_COMP_OP);
            if (acceptedLoadList != null && acceptedLoadList.size() > 0) {
            	// pick the first available file
            	fileList[instanceCounter]  =(PreparedFile)((List)((Object[])acceptedLoadList.get(0))[1]).get(0);
            	++dataFilescounter;
        	} 
        } 
        // Number of instances that got a file; process compares it with instancesCount.
        return dataFilescounter;
    } 
	
    /**
     * for each instance which was requested and it's installed with insight-oa get a preparedFile Object
     * and print out the prepared file data
     */
    public void process() {
    	// Validation runs before the try block below, so its exceptions leave process before the
    	// rowset start element is written and without setting errorElement.
    	validateInput();
    	Timestamp			prepareFileTs           = new Timestamp(requestStartTime);
    	// The line has the form name=operator,pattern: for machine "db%" with operator "lk" the
    	// pattern is the regular expression from sqlLikeToRePattern, and otherwise the name is
    	// repeated, as in "srv1=eq,srv1".
    	String				serverLine              = machineName + "=" + machineOperator + "," +
                                                      (machineOperator.equals("lk") ? SharedUtilities.sqlLikeToRePattern(machineName, true) : machineName);
		PssOracleFpLoggers.mainLogger.fine("serverLine=" + serverLine);
		// skipRows and maxRows apply to matching records counted across all instances together,
		// not per file.
		int	  skipRows = requestParser.getDisplay().getSkipRows();
		int   maxRows  = requestParser.getDisplay().getMaxRows();
		// rowNum counts matching records, skipped ones included, starting at 1; actualRows counts
		// rows written.
		int   rowNum      = 1;
		int   actualRows  =0;
		boolean    printColumnsHeader  = true;
		boolean    checkDataAvailFlag  = true;
		// From here on the rowset start element exists, so putErrorXmlElement can close it even
		// when a failure follows.
		XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowset", new Attribute[] {new Attribute("id", myRequestId)});
		String[] shortColNames=null;
		

		BufferedReader reader    = null;
		try {
			for (int instanceCounter=0; instanceCounter < instancesCount; ++instanceCounter ) {
				String sidName    = sidNames [instanceCounter];
				String hostName   = hostNames[instanceCounter];
				// Each instance reached by the loop has the server line added and its servers file
				// updated before its data is read.
				InsightOaServersFile insightOaFile = InsightOaServersFile.getInstance(hostName, sidName);
				insightOaFile.addLine(serverLine);
				insightOaFile.updateFileOnFpAndServer();
				// Availability is checked once, on the first pass, after only the first instance's
				// servers file has been updated.
				if (checkDataAvailFlag) {
					checkDataAvailFlag= false;
	            	int dataFileAvail = checkDataAvail(prepareFileTs);
	            	// The request fails when no instance has a file, or when the retry flag is set
	            	// and any instance lacks one; with 3 instances and 2 files it fails only under
	            	// the retry flag. The database id in the message is the first instance's,
	            	// whichever instance lacked data.
	            	if ((insightRetryFlag && (dataFileAvail < instancesCount)) || (dataFileAvail == 0))
	            		throw new PssInspectRunTimeErrorException(InspectConstants.ERR_DATA_NOT_AVAILABLE, "Data Not Available for instance " + SharedUtilities.getDatabaseId(hostName,sidName));
	            }
	            String encoding      = PssLanguageEncoding.getPrepareEncoding("oracle", charSet[instanceCounter]);
	            PssOracleFpLoggers.mainLogger.fine("Using encoding " + encoding);
				PreparedFile instFile= fileList[instanceCounter];
				// Instances without a file are skipped, and once more than maxRows rows are
				// written no further file is opened.
				if (instFile != null && actualRows <= maxRows) {
					PssOracleFpLoggers.mainLogger.fine("Opening file");
		            // The reader variable is shared with the finally block, which closes it if an
		            // exception ends parsing early.
		            reader = new BufferedReader(new InputStreamReader(new FileInputStream(instFile.getFile()), encoding));
		    		PssOracleFpLoggers.mainLogger.fine("File " + instFile.name() + " opened!");
		    		Parser recordParser = instFile.getFileParser();
		    		DataField criteriaField;
		    		int fileRowNum=1;
		            fileLoop:
		            for (;;) {
		            	DataRecord record = new DataRecord(instFile.getTypeConfig());
		            	// The return code decides each record's fate: 2 closes the file and moves
		            	// on, 1 logs message 5500005 and skips the record, 3 logs it and then
		            	// closes the file like 2, and any other value keeps the record.
		            	int    rc = recordParser.parse(reader, record, PssOracleFpLoggers.mainLogger);
		            	switch (rc) {
		            		case 2 : 
		            			try {
		            				reader.close();
		            				reader=null;
		            			}
		            			catch (IOException ie) {
		            				// ignore
		            			}
		            		    break fileLoop;
		            		case 1 : 
		            		case 3 : 
		                        PssOracleFpLoggers.mainLogger.config("5500005", null, new Object[] {Integer.toString(fileRowNum),instFile.name()});
		                        // Only code 1 goes on reading; code 3 falls through to the close
		                        // below.
		                        if (rc != 3)
		                        	continue;
		            			try {
		            				reader.close();
		            				reader=null;
		            			}
		            			catch (IOException ie) {
		            				// ignore
		            			}
		            		    break fileLoop;
		            		default:
		            	}
		            	// keep only records whose TBL field contains the machine name
						criteriaField = (DataField) record.get("TBL");
		    			// The name must match a whole item between semicolons, so TBL
		    			// ";srv1;srv2;" matches srv1 but not srv, and a null value drops the
		    			// record.
		    			if (criteriaField.stringValue() == null || (criteriaField.stringValue().indexOf(";" + machineName + ";") == -1)) {
		    				continue;
		    			}
		            	// The header is written once per rowset, from the type configuration of
		            	// the first file that yields a matching record.
		            	if (printColumnsHeader) {
	                        List rowsetHeader = instFile.getTypeConfig().getColumns();
	                        XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "columns");
	            			// Element names follow each column's position in the full list with
	            			// table-name left out, so for columns [host, value, table-name] the
	            			// names are A0 and A1 and two values are written per row.
	            			shortColNames= new String[rowsetHeader.size()-1];
	                        for (int i=0; i < rowsetHeader.size(); i++) {
	                            String colName = (String) rowsetHeader.get(i);
	                            if (!colName.equals("table-name")) {
		                            XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, "column", colName);
		                            shortColNames[i]= "A" + Integer.toString(i);
	                            }
	                        }
	                        XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "columns");
	                        printColumnsHeader = false;
	                    }
			            // With skipRows 2 the first two matching records are counted but not
			            // written, and the third becomes rownum 1.
			            if (rowNum <= skipRows) {
			    		   PssOracleFpLoggers.mainLogger.finer("Skipping row");
			            } 
		                else {
		                	XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "row", new Attribute[] {new Attribute("rownum", Integer.toString(actualRows + 1))});
		                	List values = record.valueList();
			                for (int i=0; i < shortColNames.length; i++) {
		                        // Values are taken by position, so the first shortColNames.length
		                        // values pair with A0, A1 and so on; a null value becomes an empty
		                        // element after warning 5500007.
		                        String colValue = (String) values.get(i);
		
		                        if (colValue  == null ) {
		                            colValue = "";
		                            PssOracleFpLoggers.mainLogger.warning("5500007", null,
		                                                new Object[] { instFile.getTypeConfig().getColumns().get(i),
		                                                               new Integer(fileRowNum), instFile.name()});
		                        }
			                	String colName = shortColNames[i];
			                	XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, colName, colValue, true);
			                }
		                    XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "row");
		                    actualRows++;
			            } 
			        	// fileRowNum counts matching records within the current file and is used
			        	// only in log messages.
			        	++rowNum;
			        	++fileRowNum;
			        	// Reading stops only once actualRows exceeds maxRows: with maxRows 2 the
			        	// check passes after rows 1 and 2, and after row 3 the file is closed and
			        	// the loop ends.
			        	if (actualRows <= maxRows) {
			    		   PssOracleFpLoggers.mainLogger.fine("Currently actualRows=" + actualRows);
			    		   continue;
						}
            			try {
            				reader.close();
            				reader=null;
            			}
            			catch (IOException ie) {
            				// ignore
            			}
            		    break;
		            } 
				}
		    } 
			// When no row was written the request fails with ERR_NO_DATA_FOUND; the
			// RuntimeException handler below catches this throw and turns it into errorElement.
			if (actualRows == 0)  {
	            errorDetected   = true;
	            PssOracleFpLoggers.mainLogger.fine("#product-IS# #installation-ISOA# request returned no data found for request " + myRequestId);
	            throw new PssInspectRunTimeErrorException(InspectConstants.ERR_NO_DATA_FOUND, "No Data Found For Request " + myRequestId);
			} 
		} catch (IOException ioe) {
            // I/O failures while opening or reading a file are logged and stored as an internal
            // error element instead of propagating.
            SharedUtilities.reportUnexpectedException(PssOracleFpLoggers.mainLogger, ioe);
            PssInspectRunTimeErrorException pssInspectErrorExc = new PssInspectRunTimeErrorException(InspectConstants.ERR_INTERNAL_ERROR, ioe);
            errorDetected   = true;
            errorElement = XmlErrorElement.getErrorElement(pssInspectErrorExc);
		} catch (RuntimeException rte) {
			PssInspectRunTimeErrorException pssInspectErrorExc;
            SharedUtilities.reportUnexpectedException(PssOracleFpLoggers.mainLogger, rte);
            // Exceptions that already carry an Inspect error code keep it, such as the
            // data-not-available and no-data cases; any other runtime failure is reported as an
            // internal error.
            if (!(rte instanceof PssInspectRunTimeErrorException )) {
     	       pssInspectErrorExc = new PssInspectRunTimeErrorException(InspectConstants.ERR_INTERNAL_ERROR, rte);    	
            }
            else 
               pssInspectErrorExc = (PssInspectRunTimeErrorException) rte;
            errorDetected   = true;
            errorElement = XmlErrorElement.getErrorElement(pssInspectErrorExc);
		} finally {
			 try {
				// Closes a reader left open when an exception ended a file early; the normal close
				// paths set it to null first.
				if (reader != null) {
					reader.close();
					reader=null;
				}
			} catch (Throwable e) {
			}
		}
		// rowset-info reports the rows written and sets more-rows to true when that count exceeds
		// maxRows, which happens when reading stopped at the limit.
		if (!errorDetected) {
    	     PssOracleFpLoggers.mainLogger.fine("Final actualRows=" + actualRows);
             Element rowsetInfoElement = new Element("rowset-info");
             Element rowsetAffectedElement = new Element("affected-rows");
             rowsetAffectedElement.setText(Integer.toString(actualRows));
             rowsetInfoElement.addContent(rowsetAffectedElement);
             Element moreRowsElement = new Element("more-rows");
             if (actualRows > maxRows)
		        moreRowsElement.setText("true");
			 else
				moreRowsElement.setText("false");
             rowsetInfoElement.addContent(moreRowsElement);
             XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,rowsetInfoElement);
		}
    }

    public  void postProcess() {
    }
    
	// the following method is not within the regular framework of process
	// since it called when we need to print the full document

	/**
	 * Print the error element of this structure.
	 */
	public void putErrorXmlElement() {
		// Writes errorElement, which is the default code 0 "No Error" element unless process
		// stored a failure, then closes the rowset that process opened.
		XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, errorElement);
		XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowset");
	}
}
