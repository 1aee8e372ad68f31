/*
 * Runs an installation verification pass and reports the result as "+ "-prefixed text lines.
 * runIVP first checks how long ago the scheduled tasks last ran well, then runs two database
 * queries for each active instance. Each failed check calls addError, which appends a message and
 * its parameter lines to three parallel lists on the instance. runIVP prints "+ SUCCESS", or "+
 * FAIL" followed by those lines, and then deletes old .dbg log files. It can be started as a
 * server class, which writes to the caller's output stream, or through main/run, which writes to
 * standard output on a new thread; nothing in the class clears the error lists between runs.
 */
package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssHostData;
import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.NullOutputStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
*
* The following class collects Inspect related server side functions.
*
*/

public final class IvpMain implements ServerClassInterface, Runnable {

    private static final String pathSep = System.getProperty("file.separator");

    /**
     * Most whole hours allowed since the last good scheduled run, inclusive: a gap of 4 hours
     * passes and a gap of 5 fails.
     */
    private static final long MAX_SCHEDULED_TASKS_DELAY_HR = 4;

    /**
     * Predefined query whose rows each give machine-name, instance-name and instance-id for one
     * active instance.
     */
    private static final String allInstancesPreDefQueryName = "get-all-active-instances";
    private static final String allSymmetrixInstallationsPqName = "get-symmetrix-installations";



    private static final int MAX_SYMM_DAT_FILES=16;
    private static final int MAX_SYMM_LOAD_DELAY=2;
    /**
     * Sent as the hour_offset override to the availability query, so that query judges freshness
     * over a window of this many hours.
     */
    private static final int MAX_AVAIL_LOAD_DELAY=2;

    /**
     * These three lists grow together, one entry per addError call, so errCount always equals
     * their size and index i refers to the same error in each list.
     */
    private ArrayList errMessages = new ArrayList();
    private ArrayList errMessagesParams = new ArrayList();
    /**
     * The count is kept apart from the array so an error added with null parameters can hold a
     * placeholder array with a count of 0; runIVP prints only arrays whose count is above 0.
     */
    private ArrayList errMessagesParamsCount = new ArrayList();
    private int errCount=0;

    public IvpMain(){

    }

    /**
     * Runs every check, then prints the report to printWriter and flushes it, so the caller must
     * leave the underlying stream open until this returns.
     */
    public void runIVP(PrintWriter printWriter) {
        PssOracleFpLoggers.mainLogger.config("-1","IVP Started" ,null);
        boolean success=false;
        boolean testComplete=false;

        boolean stopTest = false;

        try {

            // success starts true and is only ever cleared, so one failing check is enough to make
            // the report FAIL, while both checks still run and record their errors.
            success = true;
                        // Check if scheduled tasks have been running
            if (!stopTest) {
                boolean schedTasksCheck = getScheduledTasksCheck();
                if (!schedTasksCheck) {
                    success=false;
                }
            }

            if (!stopTest) {
                boolean instanceCheck = getInstancesCheck();
                if (!instanceCheck) {
                    success=false;
                }
            }

            // testComplete is reached only when no throwable escaped the checks; otherwise the
            // catch block below has already printed its own FAIL block, and the recorded error
            // list is not printed.
            testComplete=true;
        } catch (Throwable t) {
            success = false;

            printWriter.println("+ FAIL");
            printWriter.println("+ 000400:Unable to complete IVP checks.Reason=%reason%.");
            printWriter.println("+ PARAM reason=Got Exception.");

            PssOracleFpLoggers.mainLogger.severe("5000953",null,new Object[]{t.getMessage()},t);
        }

        if (testComplete) {
            if (success) {
                printWriter.println("+ SUCCESS");
            } else {
                printWriter.println("+ FAIL");
                // Each error prints as its message line followed by its parameter lines, for
                // example "+ 000408:..." and then "+ PARAM hrdiff=7".
                for (int i=0; i<errCount ;i++ ){
                    printWriter.println((String)errMessages.get(i));
                    int paramsCount=((Integer)errMessagesParamsCount.get(i)).intValue();

                    if (paramsCount>0){

                        String [] paramsArray = (String [])errMessagesParams.get(i);
                        for (int j=0; j<paramsArray.length; j++){
                            printWriter.println(paramsArray[j]);
                        }
                    }
                }
            }
        }

        // The writer is flushed rather than closed, so the output stream stays open for the caller
        // while buffered text still reaches it.
        printWriter.flush();
        if (success) {
            PssOracleFpLoggers.mainLogger.config("-1","IVP Ended successfully." ,null);
        } else {
            PssOracleFpLoggers.mainLogger.info("5001100", null, new Object [] {new Integer(errCount)});
        }

        // Cleanup
        try{
            // Cleanup runs after the report is written; a failure here is logged at fine level
            // only and cannot change the reported result.
            deleteOldDbgFiles();
        } catch (Throwable t){
            PssOracleFpLoggers.mainLogger.fine("Failed to delete old dbg files",t);
        }
    }


    ////////////////////
    //
    // Server Class Interface
    //
    /////////////////
    public void serverClassFunction(ServerClassDataInterface data) throws Exception{
        SharedUtilities.debugPrintln("IvpMain:serverClassFunction - starting.");

        InputStream inpStream = data.getInputStream();
        OutputStream outStream = data.getOutputStream();

        // Clean the data
        EnhancedInputStream ein = new EnhancedInputStream(inpStream);
        // The request content is not used, but it is read to the end and discarded so the input is
        // fully consumed, while the underlying stream is left open.
        ein.setCloseInputOnEnd(false);
        ein.copyTo(new NullOutputStream());  // Dispose of data


        PrintWriter printWriter = new PrintWriter(outStream);

        runIVP(printWriter);

        SharedUtilities.debugPrintln("IvpMain:serverClassFunction - finished.");

    }

    /**
     * Records one failure. Passing null for errParams stores a placeholder array with a count of
     * 0, so no PARAM lines are printed for that error.
     */
    private void addError(String errMessage, String[] errParams){

        errMessages.add(errMessage);

        if (errParams!= null){
            errMessagesParams.add(errParams);
            errMessagesParamsCount.add(new Integer(errParams.length));
        }
        else{
            errMessagesParams.add(new String[]{"dummey"});
            errMessagesParamsCount.add(new Integer(0));
       }

        errCount++;
    }



    /**
     * Passes only when the time since the last good scheduled run falls in the range 0 to
     * MAX_SCHEDULED_TASKS_DELAY_HR hours; a last run in the future gives a negative gap and also
     * fails.
     */
    private boolean getScheduledTasksCheck() {
        boolean result=false;

        if (PssOracleFpLoggers.mainLogFine){
            PssOracleFpLoggers.mainLogger.fine("Checking scheduled tasks last good run time");
        }

        Timestamp currentTime = new Timestamp((new Date()).getTime());

        Timestamp lastRun = FpFileManage.getLastGoodRunTimestamp();
        // Integer division truncates to whole hours: a gap of 4h59m gives 4 and passes, and a gap
        // of 5h00m gives 5 and fails.
        long timeDiffHr  = (currentTime.getTime()-lastRun.getTime())/1000/60/60;  //getTime -> Number of miliseconds...

        if (PssOracleFpLoggers.mainLogFine){
            PssOracleFpLoggers.mainLogger.fine("-1", "currentTime=%s, lastRun=%s, timeDiffHr=%s", new Object [] {currentTime,lastRun, new Long (timeDiffHr)});
        }

        if ((timeDiffHr>=0)&&
            (timeDiffHr<=MAX_SCHEDULED_TASKS_DELAY_HR)){
            result=true;
        }
        else {
            result=false;
            addError("+ 000408:#OR# #FP# Scheduled tasks have not been run for %hrdiff% hours.", new String [] {"+ PARAM hrdiff="+ timeDiffHr});
        }

        return result;
    }

    /**
     * For each active instance it runs an installation query and an availability query. Any
     * failure clears the result and records an error that names the instance's sid and host.
     */
    private boolean getInstancesCheck() {
        boolean result=true;
        try {
            Document allInstancesDoc = PssORIsDatabaseParams.execPredefinedQuery(allInstancesPreDefQueryName, null);

            if (PssOracleFpLoggers.mainLogFine){
                PssOracleFpLoggers.mainLogger.fine("IVP Instances List =\n" + XmlUtilities.getFormattedDocString(allInstancesDoc));
            }

            PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(allInstancesDoc);
            Element rowsetElement = rowsetProc.getRowsetResult();
            Iterator rowsItr = rowsetElement.getChildren("row").iterator();
            while (rowsItr.hasNext()) {

                Element rowElement = (Element)rowsItr.next();
                rowElement.getAttribute("rownum");

                String newHost = rowElement.getChild("machine-name").getText();
                String newSid = rowElement.getChild("instance-name").getText();
                String instanceId = rowElement.getChild("instance-id").getText();

                if ((newHost == null) || (newSid == null) ) {
                    throw new PssInspectRunTimeException("IvpMain:getInstancesCheck - Invalid query result, <machine-name> /<sid-name> elements not found!");
                }

                if (PssOracleFpLoggers.mainLogFine){
                    PssOracleFpLoggers.mainLogger.fine("newHost="+newHost+", newSid="+newSid);
                }

                // Installation check: it passes only when the query returns exactly one row whose
                // RESULT is "1"; zero rows, several rows or any other value count as a failure.
                try{
                    QueriesBuilder qb = new QueriesBuilder("pw",false);
                    String preDefinedQueryName = "select_ivp_pw_install_for_instance";
                    Hashtable overides = new Hashtable();
                    overides.put("instance_id",instanceId);

                    qb.addPreDefinedRequest(
                                              "select_ivp_pw_install_for_instance",
                                              "select_ivp_pw_install_for_instance",
                                              null, null, "psor_pw_queries.xml", null,
                                              overides, null);

                    // The predefined request is built with instance_id as its only override, so
                    // the query is scoped to the current instance.
                    Document resultDoc = qb.runRequestInFocal();

                    if (PssOracleFpLoggers.mainLogFine){
                        PssOracleFpLoggers.mainLogger.fine("PW Query Result Document:\n"
                                                          + XmlUtilities.getFormattedDocString(resultDoc));
                    }

                    PssPwRowsetProcessor pwRowsetProcessor = new PssPwRowsetProcessor(resultDoc);

                    boolean queryOk=false;

                    if (pwRowsetProcessor.getAffectedRows() == 1){
                        Element singleRowElement = pwRowsetProcessor.getFirstRow();
                        String resultString = pwRowsetProcessor.getResultTagString(singleRowElement,"RESULT");

                        if (resultString.equals("1")){
                            queryOk=true;
                        }
                    }

                    if (!queryOk){
                        result=false;
                        addError("+ 000412:The installation of the #OR# instance %sid%(%host%) did not complete successfully. Some #PW# tables are not initialized correctly. From the &lt;i3_root&gt; directory on the server with the #OR# #FP#, run ' products/oracle/bin/pss_fp_install_instance.sh/bat %inst% ' to complete the installation.", new String [] {"+ PARAM sid="+ newSid, "+ PARAM host="+ newHost, "+ PARAM inst="+ instanceId});
                    }

                } catch (RetrieverException re){
                    result=false;
                    addError("+ 000400:Unable to complete IVP checks.Reason=%reason%.", new String [] {"+ PARAM reason=Got Exception during #PW# install tables check"});
                    PssOracleFpLoggers.mainLogger.warning("5001112", null, new Object [] {newSid,newHost}, re);
                }

                // Availability check: unlike the installation check, it passes when the single
                // returned row has a RESULT of "0".
                try{
                    QueriesBuilder qb = new QueriesBuilder("pw",false);
                    String preDefinedQueryName = "select_ivp_avail_update_for_instance";
                    Hashtable overides = new Hashtable();
                    overides.put("instance_id",instanceId);
                    overides.put("hour_offset",Integer.toString(MAX_AVAIL_LOAD_DELAY));

                    qb.addPreDefinedRequest(
                                              "select_ivp_avail_update_for_instance",
                                              "select_ivp_avail_update_for_instance",
                                              null, null, "psor_pw_queries.xml", null,
                                              overides, null);

                    Document resultDoc = qb.runRequestInFocal();

                    if (PssOracleFpLoggers.mainLogFine){
                        PssOracleFpLoggers.mainLogger.fine("PW Query Result Document:\n"
                                                          + XmlUtilities.getFormattedDocString(resultDoc));
                    }

                    PssPwRowsetProcessor pwRowsetProcessor = new PssPwRowsetProcessor(resultDoc);

                    boolean queryOk=false;

                    if (pwRowsetProcessor.getAffectedRows() == 1){
                        Element singleRowElement = pwRowsetProcessor.getFirstRow();
                        String resultString = pwRowsetProcessor.getResultTagString(singleRowElement,"RESULT");

                        if (resultString.equals("0")){
                            queryOk=true;
                        }
                    }

                    if (!queryOk){

                        result=false;
                        addError("+ 000415:#OR# instance %sid%(%host%) was not updated with availability information recently.", new String [] {"+ PARAM sid="+ newSid, "+ PARAM host="+ newHost});

                    }

                } catch (RetrieverException re){
                    result=false;
                    addError("+ 000400:Unable to complete IVP checks.Reason=%reason%.", new String [] {"+ PARAM reason=Got Exception during #PW# availability table check"});
                    PssOracleFpLoggers.mainLogger.warning("5001112", null, new Object [] {newSid,newHost}, re);
                }
            }
        } catch (Throwable t){
            result=false;
            PssOracleFpLoggers.mainLogger.warning("5000953",null,new Object[]{t.getMessage()},t);
            addError("+ 000400:Unable to complete IVP checks.Reason=%reason%.", new String [] {"+ PARAM reason=Got Exception during instance check"});
        }

        return result;
    }

    /**
     * 14 days in milliseconds is 14*86,400,000 = 1,209,600,000, which still fits in the int
     * arithmetic used here before it is widened to long.
     */
    private static long KEEP_DBG_FILE_PERIOD=14*1000*60*60*24;  // 14 days

    /**
     * Walks logs/oracle/<host>/<instance>/ relative to the working directory. If a listing returns
     * null because a path is missing or not a directory, the loops throw, and runIVP catches this
     * and logs it at fine level.
     */
    private void deleteOldDbgFiles(){
        long currentTime = System.currentTimeMillis();

        File oracleLogs = new File("logs/oracle");
        File hostLogDirs[] = oracleLogs.listFiles();

        for (int h=0; h<hostLogDirs.length; h++){
            File instanceLogDir[] = hostLogDirs[h].listFiles();

            for (int i=0; i<instanceLogDir.length; i++){
                String logFileNames[] = instanceLogDir[i].list();

                for (int f=0; f<logFileNames.length; f++){
                    String fileName=logFileNames[f];

                    // Only files ending in ".dbg" are considered, and oracle.collector.dbg is
                    // always kept whatever its age.
                    if (fileName.endsWith(".dbg") && !fileName.equals("oracle.collector.dbg")){
                        File dbgFile=new File(instanceLogDir[i].getPath()+ "/" +fileName);
                        // A file last modified at time T can be deleted once the current time is
                        // later than T plus 14 days; a file modified 15 days ago is deleted, and
                        // one modified 13 days ago is kept.
                        long canBeDeletedTime=dbgFile.lastModified()+ KEEP_DBG_FILE_PERIOD;

                        if (currentTime > canBeDeletedTime) {
                            dbgFile.delete();
                        }
                   }
                }
            }
        }
    }

    /**
     * Initialises host data and host types before the checks run, then writes the report to
     * standard output.
     */
    public void run(){
        PssHostData.init();
        PssHostType.init();

        runIVP(new PrintWriter(System.out));
    }


    public static void main(String argv[]) {

        // The IVP runs on its own thread inside a logging thread group built from the Oracle
        // product code, so its log output is tagged for that product.
        ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal",InspectConstants.ORACLE_PRODUCT_CODE,"FP",null,"OR");
        new Thread(pssThreadGroup,new IvpMain()).start();

    }
}
