/*
 * Serves one alerts data request. validateInput checks the selected instance, the metric, the
 * method, the time frame and the filter conditions, and fills the fields that the rest of
 * process() reads. process() then stores the filters in the per-instance metrics filter file and
 * streams the metric's table from the matching prepare file as XML rows inside a "rowset" element.
 * Any runtime exception is logged and turned into an error element, and an open file is closed.
 * putErrorXmlElement must follow process(): it writes that error element, or the "No Error"
 * default, and closes the rowset.
 */
package com.sydalia.oracle.fp;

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
import com.sydalia.shared.util.logger.Logger;

import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

final class AlertsRequestProcessor
{
    /**
     * validateInput rejects a referral whose method is not in this list.
     */
    private static final String [] validMethods = {"list"};
    /**
     * validateInput rejects a filter condition whose operator is not in this list.
     */
    private static final String [] validOperators = {"lk","nlk","eq","ne"};

    private final RequestParser requestParser;
    private final PrintStream xmlOutputPrintStream;
    private final String myRequestId;
    /**
     * Handed to the prepare file before it is opened and reused for every read in this request.
     */
    private final byte [] byteBuffer = new byte [65535];
    private String metricName = "";
    private String metricsTableName = "";
    private String sidName = "";
    private String hostName = "";
    private long requestStartTime = 0;
    private GlobalParams globalParams = null;
    private AlertsMetricsFilterFile alertsMetricsFilterFile = null;
    /**
     * Keyed by name-and-operator, so of two conditions with the same name and operator only the
     * later one is kept; process() passes the table to the filter file.
     */
    private final Hashtable filterCondTable = new Hashtable();

    /**
     * putErrorXmlElement writes this default when process() ends without an exception; the catch
     * block replaces it.
     */
    private Element errorElement = XmlErrorElement.getErrorElement(0,"No Error");
    private boolean errorDetected = false;

    public AlertsRequestProcessor(RequestParser newRequestQuery,PrintStream xmlOutputPrintStream)
    {
        requestParser = newRequestQuery;
        this.xmlOutputPrintStream = xmlOutputPrintStream;
        myRequestId = newRequestQuery.getRequestId();
    }

    public RequestParser getRequestParser()
    {
        return requestParser;
    }

    public boolean getErrorDetected()
    {
        return errorDetected;
    }

    /**
     * Throws at the first failed check, so the fields it sets are only complete when it returns
     * normally.
     */
    private void validateInput()
    {
        ConditionEntity instNameCond = new ConditionEntity("instance-name","");
        // Finds the instance-name navigation condition by indexOf with a probe entity; -1 means
        // the request selected no instance.
        int instCondIndex = requestParser.getContext().getNavConditions().indexOf(instNameCond);
        if (instCondIndex == -1) {
            throw new PssInspectRunTimeErrorException(InspectConstants.ERR_INSTANCE_MUST_BE_SELECTED,"AlertsRequestProcessor:validateInput no " +
                    "intance-name condition in navigation path!");
        }
        String instanceName = ((ConditionEntity)requestParser.getContext().
                getNavConditions().get(instCondIndex)).getSingleValue();
        PssOracleFpLoggers.mainLogger.fine("instanceName=" + instanceName);
        // The instance name is split on both parentheses, so "ORCL(dbhost)" gives "ORCL" as sid
        // and "dbhost" as host; anything other than exactly two tokens is rejected.
        StringTokenizer instanceTokens = new StringTokenizer(instanceName,"()");
        if (instanceTokens.countTokens() != 2) {
            throw new PssInspectRunTimeException("AlertsRequestProcessor:validateInput - " +
                    "Invalid instanceName " + instanceName);
        }
        sidName = instanceTokens.nextToken();
        hostName = instanceTokens.nextToken();
        Logger alertsLogger = PssOracleFpLoggers.getAlertsLogger(hostName,sidName);
        alertsLogger.fine ("#product-PF# request for host " + hostName+" sid=" + sidName);
        globalParams = GlobalParamsMgr.getParams(hostName,sidName);
        if (!globalParams.getBooleanParam("alertsInstalled")) {
            throw new PssInspectRunTimeException("AlertsRequestProcessor:validateInput - " +
                    "instance " + instanceName +
                    " does not have Alerts sampling installed!");
        }
        metricName = requestParser.getReferral().getSphere();
        AlertsMetricsDefinition.validateMetricName(metricName);
        // Upper-cases with Locale.ENGLISH so the table name does not depend on the default locale.
        metricsTableName = metricName.toUpperCase(Locale.ENGLISH);
        alertsLogger.fine ("metricName=" + metricName + " metricsTableName=" + metricsTableName);
        String method = requestParser.getReferral().getMethod();
        if (! Arrays.asList(validMethods).contains(method)) {
            throw new PssInspectRunTimeException("AlertsRequestProcessor:validateInput - Invalid method " + method);
        }
        // Check if the start date is aligned to the time-slice
        requestStartTime = requestParser.getContext().getTimeFrame().getFromTime().getTime();
        // The slice length is in minutes, so 15 gives 900000 ms; the from-time in epoch
        // milliseconds must be an exact multiple of it, otherwise the request is rejected. A
        // setting of 0 makes the modulo throw ArithmeticException.
        int timeSliceMiliSeconds = Integer.parseInt(globalParams.getParam("collector.time-slice-length")) * 60 * 1000;
        if ((requestStartTime % timeSliceMiliSeconds) != 0) {
            throw new PssInspectRunTimeException("AlertsRequestProcessor:validateInput - requested from-time " +
                  "does not start at time slice boundary!");
        }
        // Load filter file
        alertsMetricsFilterFile = AlertsMetricsFilterFile.getInstance(hostName,sidName);
        ConditionExpression filterCondsExpr = requestParser.getContext().getFilterCondsExpression();
        // The names list only sets the loop count; each condition is taken from getConditionsList
        // by the same index, so the two lists are expected to line up.
        ArrayList condsList = filterCondsExpr.getConditionsNamesList();
        for (int i=0; i<condsList.size(); i++) {
            ConditionEntity alertsCond = (ConditionEntity)filterCondsExpr.getConditionsList().get(i);
            alertsLogger.fine("alertsCond=" + alertsCond);
            String condColName = alertsCond.getName();
            String condColOperator = alertsCond.getOperator();
            if (! Arrays.asList(validOperators).contains(condColOperator)) {
                throw new PssInspectRunTimeException("AlertsRequestProcessor:validateInput - " +
                     "Invalid operator in predicate " + alertsCond);
            }
            // Rejects a condition column that validateMetricCategory does not accept for this
            // metric.
            AlertsMetricsDefinition.validateMetricCategory(metricName,condColName);
            filterCondTable.put(alertsCond.getNameAndOperator(),alertsCond);
        }
    }

    public void process ()
    {
        // The rowset start tag is written before validation, so even a failed request gets a
        // rowset that putErrorXmlElement closes.
        Attribute [] rowsetIdAttr = {new Attribute ("id",myRequestId)};
        XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream,"rowset",rowsetIdAttr);
        // Non-null only while the file is open; it is reset before each explicit close so that the
        // catch block never closes the file a second time.
        PrepareFile openedFile = null;
        try {
            validateInput();
            Logger alertsLogger = PssOracleFpLoggers.getAlertsLogger(hostName,sidName);
            // The filter conditions are merged into the filter file and written out before any
            // data is read.
            alertsMetricsFilterFile.addMetricsFilterConditions(metricName,filterCondTable);
            alertsMetricsFilterFile.updateMetricsFilterFile();
            String charSet = globalParams.getParam("nls-charset");
            String encoding = PssLanguageEncoding.getPrepareEncoding("oracle",charSet);
            alertsLogger.fine ("Using encoding " + encoding);
            // The prepare file is found from the slice-aligned start time checked in
            // validateInput.
            Timestamp prepareFileTs = new Timestamp(requestStartTime);
            PrepareFile pFile = new PrepareFile(hostName,sidName,"alerts_",prepareFileTs,false,encoding);
            // A missing file is reported through the catch block as ERR_DATA_NOT_AVAILABLE.
            if (! pFile.fileExists()) {
                errorDetected = true;
                alertsLogger.fine("File " + pFile.getFullFileName() + " does not exists!");
                alertsLogger.fine("#product-PF# Request returned no data available for request " + myRequestId);
                throw new PssInspectRunTimeErrorException (InspectConstants.ERR_DATA_NOT_AVAILABLE,
                        "Data Not Available For Request " + myRequestId);
            }
            if (pFile.hasIndexFile()) {
                alertsLogger.fine("Will be using Index file, getIndexTable=" + pFile.getIndexTable());
            }
            alertsLogger.fine("Opening file");
            pFile.setByteBuffer(byteBuffer);
            pFile.openFile();
            openedFile = pFile;
            alertsLogger.fine("File " + pFile.getFullFileName() + " opened!");
            alertsLogger.fine("Searching for table " + metricsTableName);
            pFile.findNextTable(metricsTableName);
            alertsLogger.fine("Reading table " + metricsTableName);
            // get number of rows from the prepare file
            int numOfRows = pFile.getNumOfRows();
            alertsLogger.fine("numOfRows=" + numOfRows);
            if (numOfRows == 0) {
                errorDetected = true;
                openedFile = null;
                pFile.closeFile();
                alertsLogger.fine("#product-PF# Request returned no data found for request " + myRequestId);
                throw new PssInspectRunTimeErrorException (InspectConstants.ERR_NO_DATA_FOUND,
                        "No Data Found For Request " + myRequestId);
            }
            ArrayList rowsetHeader = new ArrayList();
            rowsetHeader.addAll(pFile.getColumnsNames());
            XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream,"columns");
            String [] shortColNames = new String [rowsetHeader.size()];
            for (int i=0; i<rowsetHeader.size(); i++) {
                String colName = (String)rowsetHeader.get(i);
                XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,"column",colName);
                // Row values are written under positional tags A0, A1, ..., which follow the order
                // of the column elements, so the third column's values appear as A2.
                shortColNames[i] = "A" + Integer.toString(i);
            }
            XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream,"columns");
            ArrayList rowData = new ArrayList();
            alertsLogger.fine("pFile.getColumnsNames()=" + pFile.getColumnsNames());
            int rowNum = 1;
            int actualRows = 0;
            int skipRows = requestParser.getDisplay().getSkipRows();
            int maxRows = requestParser.getDisplay().getMaxRows();
            // This reads every row when the count is known, even when the skip and max settings
            // leave most of them unwritten.
            while (numOfRows == -1 ? !pFile.isEndOfTable() : rowNum <= numOfRows) {
                alertsLogger.finer("Reading row " + rowNum);
                rowData.clear();
                rowData.addAll(pFile.getNextRow());
                // rowNum starts at 1 and the test is strict, so skipRows 3 skips rows 1 and 2 and
                // writes from row 3; a skipRows of 0 or 1 skips nothing.
                if (rowNum < skipRows) {
                    alertsLogger.finer("Skipping row");
                }
                else {
                    alertsLogger.finer("Reading rowData=%s", new Object[]{rowData});
                    // rownum counts written rows from 1, not positions in the file.
                    Attribute [] rownumAttr = {new Attribute ("rownum",Integer.toString(actualRows+1))};
                    XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream,"row",rownumAttr);
                    for (int i=0; i<rowData.size();i++) {
                       String colValue= (String)rowData.get(i);
                       XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,shortColNames[i],colValue, true);
                    }
                    XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream,"row");
                    actualRows++;
                }
                rowNum++;
                // Stops as soon as actualRows passes maxRows, so with maxRows 10 the loop ends
                // after the eleventh written row; a maxRows of 0 or less sets no limit.
                if (maxRows > 0 && actualRows > maxRows) {
                    break;
                }
            }
            // rowset info header
            Element rowsetInfoElement = new Element("rowset-info");
            Element rowsetAffectedElement = new Element("affected-rows");
            // Counts only the rows written, not the skipped ones.
            rowsetAffectedElement.setText(Integer.toString(actualRows));
            rowsetInfoElement.addContent(rowsetAffectedElement);
            // more rows indicator
            Element moreRowsElement = new Element("more-rows");
            // Repeats the loop's limit test, so more-rows is "true" exactly when the loop ended
            // through that break.
            if (maxRows > 0 && actualRows > maxRows) {
                moreRowsElement.setText("true");
            }
            else {
                moreRowsElement.setText("false");
            }
            rowsetInfoElement.addContent(moreRowsElement);
            XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,rowsetInfoElement);
            alertsLogger.finer("Read actualRows=" + actualRows);
            openedFile = null;
            pFile.closeFile();
            alertsLogger.fine("File " + pFile.getFullFileName() + " closed!");
        }
        // We catch RuntimeExceptions in Alerts Sphere Processor
        catch (RuntimeException rte) {
            // The exception is not rethrown; callers learn of a failure only from getErrorDetected
            // and from the error element.
            SharedUtilities.reportUnexpectedException(PssOracleFpLoggers.mainLogger, rte);
            PssInspectRunTimeErrorException pssInspectErrorExc;
            if (!(rte instanceof PssInspectRunTimeErrorException)) {
                // Any other runtime exception is wrapped as ERR_INTERNAL_ERROR, so the error
                // element always carries an inspect error code.
                pssInspectErrorExc = new PssInspectRunTimeErrorException(InspectConstants.ERR_INTERNAL_ERROR,rte);
            }
            else {
                pssInspectErrorExc = (PssInspectRunTimeErrorException)rte;
            }
            errorDetected = true;
            errorElement = XmlErrorElement.getErrorElement(pssInspectErrorExc);
            // Closes a file that was left open when the exception was thrown.
            if (openedFile != null) {
                openedFile.closeFile();
            }
        }

    }

    /**
     * Does no work; AlertsRequestsProcessor.postProcess calls it for each request.
     */
    public void postProcess()
    {
    }

    /**
     * Closes the rowset element that process() opened, so it must run after process() on the same
     * stream.
     */
    public void putErrorXmlElement()
    {
        XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream,errorElement);
        XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream,"rowset");
    }
}
