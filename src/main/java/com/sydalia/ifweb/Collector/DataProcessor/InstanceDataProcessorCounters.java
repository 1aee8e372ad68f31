/*
 * Keeps the counters of a record-processing pipeline for server, client and network records and
 * writes them out as two plain-text reports, each rewritten from scratch on every call. The
 * constructor builds the nested active and completed groups, the two rate trackers and the named
 * counters. dumpStatistics writes a per-source balance table to fileName, and dumpSTSStatistics
 * writes an active/completed breakdown to stsFileName. Both reports end with
 * dumpRequestsPerSecond, each with its own RPS object, so each report's recent and peak rates
 * depend only on that report's previous call. addTaskTime accumulates task durations that
 * dumpSTSStatistics later averages.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

import com.sydalia.end2end.collector.counters.AbstractCountersGroup;
import com.sydalia.end2end.collector.counters.Counter;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class InstanceDataProcessorCounters extends AbstractCountersGroup {

    /**
     * Path of the report written by dumpStatistics; the file is deleted and recreated each time.
     */
    String  fileName;
    /**
     * Path of the report written by dumpSTSStatistics, handled the same way as fileName.
     */
    String  stsFileName;

	Counter serverRecords;
	Counter clientRecords;
	Counter networkRecords;
	
	Counter okServerRecords;
	Counter oldServerRecords;
	Counter oldClientRecords;
	Counter oldNetworkRecords;
	
	Counter correlatedServerRecords;
	Counter correlatedNetworkRecords;
	Counter  noUUIDServerRecords;
    Counter  noUUIDClientRecords;
    Counter  managementServerRecords;
    Counter  numOfNoNetworkCorrelationServerRecords;
    Counter  agedClientRecordsSentToSmartlink;
    Counter  activeClientRecordsTooOldForFB;
    Counter  ajaxClientRecords;

    Counter activeServerRecordsIncludingManagement;
	
	/**
	 * Parallel groups of per-phase counters: each STS report row reads the same field from both so
	 * active and completed values sit side by side.
	 */
	STSDataProcessorCounters active;
    STSDataProcessorCounters completed;

    Counter clientActiveAfterActive;
    Counter clientActiveAfterCompleted;
    Counter clientCompletedAfterCompleted;
    
    Counter serverRecordsWithNoActive;
    
    Counter clientRecordsWithNoServerActivity;
    Counter agedServerRecords;
    Counter serverRecordsWithNetworkCorrelation;
    Counter activeClientRecordsNotFoundInContainer;
    Counter clientFBSetByServerRecord;
    Counter clientFBSetByUnload;
    
    Counter cachedPages;
    Counter redirectedPages;
    Counter errorPages;
    Counter postPages;
    Counter containersAdded;
    Counter containersRemoved;
    
    Counter clientCompletedForActiveTransaction;
    Counter serverWithNetworkGreaterThanClient;
    Counter foundNetworkMatchButTimeNotChanged;
    Counter clientFixedTimeAccordingToNetworkTime;
    Counter serverRecordSkippedNetworkCorrelationAfetrClientCompleted;
    Counter containersNotAddedDueToSizeLimit;
    
    
    /**
     * Running task-time totals fed by addTaskTime and read only by dumpSTSStatistics; they are
     * never reset here.
     */
    private long stsTaskTotalTime = 0; 
    private long stsTaskLastTime = 0; 
    private long stsTaskCount = 0; 
    
    
    /**
     * Records one task duration. For example, calls with 30 and then 50 leave total 80, count 2
     * and last 50, which dumpSTSStatistics reports as an average of 40.0 (last: 50).
     */
    public void addTaskTime(long time) { 
        this.stsTaskLastTime = time; 
        this.stsTaskTotalTime += time; 
        this.stsTaskCount++; 
    } 
	
    /**
     * One rate tracker per report, so the two reports' previous totals and peaks never overwrite
     * each other.
     */
    RPS tacRPS;
    RPS stsRPS;

    /**
     * State carried between calls of dumpRequestsPerSecond: the totals seen at the last report and
     * the highest recent rate so far, all starting at zero.
     */
    public class RPS {

        long prevServerTotal = 0;
        long prevClientTotal = 0;
        long prevNetworkTotal = 0;
        double peakServerRPS = 0;
        double peakClientRPS = 0;
        double peakNetworkRPS = 0;
    }	
	
	/**
	 * Builds the nested groups and rate trackers, then registers every counter with the group
	 * through addCounter under a name string equal to its field name.
	 */
	public InstanceDataProcessorCounters( String fileName, String stsFileName) {
	
	    this.fileName = fileName;
	    this.stsFileName = stsFileName;
	    
	   
        active = new STSDataProcessorCounters();
        completed = new STSDataProcessorCounters();
        
        tacRPS = new RPS();
        stsRPS = new RPS();
	    
        serverRecords = addCounter( "serverRecords");
        clientRecords = addCounter( "clientRecords");
        networkRecords = addCounter( "networkRecords");
        
	    okServerRecords = addCounter( "okServerRecords");
	    oldServerRecords = addCounter( "oldServerRecords");
	    oldClientRecords = addCounter( "oldClientRecords");
	    oldNetworkRecords = addCounter( "oldNetworkRecords");
		
	    correlatedServerRecords = addCounter( "correlatedServerRecords");
	    correlatedNetworkRecords = addCounter( "correlatedNetworkRecords");
	    
	    noUUIDServerRecords = addCounter( "noUUIDServerRecords");
        noUUIDClientRecords = addCounter( "noUUIDClientRecords");
        managementServerRecords = addCounter( "managementServerRecords");
        numOfNoNetworkCorrelationServerRecords = addCounter( "numOfNoNetworkCorrelationServerRecords");
        agedClientRecordsSentToSmartlink = addCounter( "agedClientRecordsSentToSmartlink");
        ajaxClientRecords = addCounter( "ajaxClientRecords");
        
	    activeServerRecordsIncludingManagement = addCounter( "activeServerRecordsIncludingManagement");

	    agedServerRecords = addCounter( "agedServerRecords");
	    activeClientRecordsTooOldForFB = addCounter( "activeClientRecordsTooOldForFB");
	    clientActiveAfterActive = addCounter( "clientActiveAfterActive");
	    clientActiveAfterCompleted = addCounter( "clientActiveAfterCompleted");
	    clientCompletedAfterCompleted = addCounter( "clientCompletedAfterCompleted");
	    serverRecordsWithNoActive = addCounter( "serverRecordsWithNoActive");
	    clientRecordsWithNoServerActivity = addCounter( "clientRecordsWithNoServerActivity");
        serverRecordsWithNetworkCorrelation = addCounter( "serverRecordsWithNetworkCorrelation");
        activeClientRecordsNotFoundInContainer = addCounter( "activeClientRecordsNotFoundInContainer");
	    clientFBSetByServerRecord = addCounter( "clientFBSetByServerRecord");
	    clientFBSetByUnload = addCounter( "clientFBSetByUnload");
	    
	    cachedPages = addCounter( "cachedPages");
	    redirectedPages = addCounter( "redirectedPages");
	    errorPages = addCounter( "errorPages");
	    postPages = addCounter( "postPages");
	    containersAdded = addCounter( "containersAdded");
	    containersRemoved = addCounter( "containersRemoved");        
        
        clientCompletedForActiveTransaction = addCounter( "clientCompletedForActiveTransaction");
        serverWithNetworkGreaterThanClient = addCounter( "serverWithNetworkGreaterThanClient");
        foundNetworkMatchButTimeNotChanged = addCounter( "foundNetworkMatchButTimeNotChanged");
        clientFixedTimeAccordingToNetworkTime = addCounter( "clientFixedTimeAccordingToNetworkTime");
        serverRecordSkippedNetworkCorrelationAfetrClientCompleted = addCounter( "serverRecordSkippedNetworkCorrelationAfetrClientCompleted");
        containersNotAddedDueToSizeLimit = addCounter( "containersNotAddedDueToSizeLimit");
        
        
	}
	
	/**
	 * Writes the per-source table: every value is first read into a local, the rows are printed,
	 * and then a balance check compares each total with the sum of its stages. dp supplies live
	 * queue sizes and verify failures, while the fields supply cumulative counts;
	 * startProcessingTime and lastRunTime are only passed on for the rate lines.
	 */
	public void dumpStatistics(ProcessorCountersInterface dp, long now, long startProcessingTime, long lastRunTime) throws Exception {

	    boolean bServerCountersProblem = false;
	    boolean bClientCountersProblem = false;
	    boolean bNetworkCountersProblem = false;
	    
	    // Server Records
	    long serverTotal =  serverRecords.value();
	    // Values from dp are read once here, so each printed row and the balance check below use
	    // the same numbers.
	    long serverInput = dp.getServerInputQueueSize();
	    long serverProcessing = dp.getServerProcessingQueueSize();
	    long serverCorrelated =  correlatedServerRecords.value();
	    long serverAged = oldServerRecords.value();
	    long serverOK =  okServerRecords.value();   
	    long serverFailedVerify = dp.getServerFailedVerify();
	    long serverNoUUID = noUUIDServerRecords.value();
	    long serverManagement = managementServerRecords.value();
	    long serverActive = activeServerRecordsIncludingManagement.value();
	
	    
	    // Client Records
	    long clientTotal =  clientRecords.value();
	    long clientAwaitingEventMatch = dp.getClientWaitingEvents();
	    long clientOnUnloadDiscarded = dp.getClientUnneededOnUnloadEvents();
	    long clientInput = dp.getClientInputQueueSize();
	    long clientProcessing =  dp.getClientProcessingQueueSize();
	    long clientAged = oldClientRecords.value();
	    long clientFailedVerify = dp.getClientFailedVerify();
	    long clientNoUUID = noUUIDClientRecords.value();
	    long clientActive =  active.clientRecordsReceived.value();
	    
	    // Network Records
	    long networkTotal =  networkRecords.value();
	    long networkInput = dp.getNetworkInputQueueSize();
	    long networkProcessing = dp.getNetworkProcessingQueueSize();
	    long networkCorrelated =  correlatedNetworkRecords.value();
	    long networkAged = oldNetworkRecords.value();
	    
	    // Deleting the old file and opening it without append means the report always holds only
	    // the latest snapshot.
	    File f = new File( fileName );
	    f.delete();
        FileWriter logFileWriter = new FileWriter( f, false );
        PrintWriter logPrintWriter = new PrintWriter(logFileWriter);

        logPrintWriter.println(E2EUtils.getFormattedDateTime( now ));
	    logPrintWriter.println("----------------------------------------------------------------------------");
	    logPrintWriter.println("                         server              client            network");
	    logPrintWriter.println("-----------------   ------------------ ------------------ ------------------");
	
	    logPrintWriter.println("Input Q           : " + 
	                                                String.format("%1$18d",serverInput) + " "+ 
	                                                String.format("%1$18d",clientInput) + " " +
	                                                String.format("%1$18d",networkInput ));
	    logPrintWriter.println("Failed verify     : " + 
                                                String.format("%1$18d",serverFailedVerify) + " "+ 
                                                String.format("%1$18d",clientFailedVerify) + " " + 
                                                String.format("%1$18c",'-' ));
	    logPrintWriter.println("Active            : " + 
                                                String.format("%1$18d",serverActive) + " "+ 
                                                String.format("%1$18d",clientActive) + " " + 
                                                String.format("%1$18c",'-' ));
	    logPrintWriter.println("Management URLs   : " + 
                                                String.format("%1$18d",serverManagement) + " "+ 
                                                String.format("%1$18c",'-' ) + " " + 
                                                String.format("%1$18c",'-' ));	    
	    logPrintWriter.println("Pre-match         : " + 
	                                                String.format("%1$18c",'-')  + " "+ 
	                                                String.format("%1$18s",clientAwaitingEventMatch ) + " " + 
	                                                String.format("%1$18c",'-' ));
	    logPrintWriter.println("OnUnload          : " + 
	                                                String.format("%1$18c",'-')  + " "+ 
	                                                String.format("%1$18s",clientOnUnloadDiscarded ) + " " + 
	                                                String.format("%1$18c",'-' ));
	    logPrintWriter.println("Processing Q      : " + 
                                                String.format("%1$18d",serverProcessing) + " "+ 
                                                String.format("%1$18d",clientProcessing) + " " + 
                                                String.format("%1$18d", networkProcessing));
	    logPrintWriter.println("Aged              : " + 
                                                String.format("%1$18d",serverAged) + " "+ 
                                                String.format("%1$18d",clientAged) + " " + 
                                                String.format("%1$18d", networkAged ));
	    logPrintWriter.println("OK records        : " + 
                                                String.format("%1$18d",serverOK) + " "+ 
	                                            String.format("%1$18s", "-" ) + " " +                                                
                                                String.format("%1$18d", networkCorrelated ));

	    // Both percentages stay 0.0 when their division is skipped below.
	    double clientServerCorrPercent = 0.0;
	    double serverNetworkCorrPercent = 0.0;

	    // Server records still eligible for client correlation, after removing those queued,
	    // management, failed and still active. For example, total 1000, input 50, management 100,
	    // failed 10 and active 40 give 800; with 600 correlated the CRS is 75.00%.
	    long serverForCorrelation = (serverTotal - serverInput - serverManagement - serverFailedVerify - serverActive);
	    // The same base but with management records kept in, since they can still match network
	    // records; the example above gives 900 here.
	    long serverForNetworkCorrelation = (serverTotal - serverInput - serverFailedVerify - serverActive);
	    
	    // Skips the division when the base is zero, leaving 0.0 printed.
	    if (serverForCorrelation != 0) {
	        clientServerCorrPercent = (double)serverCorrelated / (double)serverForCorrelation * 100.0;	            
	    }
	    
        if (networkTotal != 0) {
            serverNetworkCorrPercent = (double)networkCorrelated / (double)serverForNetworkCorrelation * 100.0;             
        }	    

        logPrintWriter.println("No UUID           : " + 
                                                String.format("%1$18d",serverNoUUID) + " "+ 
                                                String.format("%1$18d",clientNoUUID) + " " + 
                                                String.format("%1$18c",'-' ));
	    // The CRS row prints each ratio as text such as (600/800), right-aligned in the
	    // 18-character column, with the percentages on the line after.
	    logPrintWriter.println("CRS               : " + 
                                                String.format("%1$18s","(" + serverCorrelated + "/" + serverForCorrelation + ")") + " "+ 
                                                String.format("%1$18c",'-')+ " " +                                   
                                                String.format("%1$18s","(" + networkCorrelated + "/" + serverForNetworkCorrelation + ")"));
	    // Continuation line with no label: percentages at two decimals under the server and
	    // network columns, and the client column left blank.
	    logPrintWriter.println("                    "+ 
                                                String.format("%1$18s", "(" + String.format("%1$.2f", clientServerCorrPercent) + "%)") + " "+ 
                                                String.format("%1$18c",' ') + " " +
                                                String.format("%1$18s", "(" + String.format("%1$.2f", serverNetworkCorrPercent) + "%)"));
	    logPrintWriter.println("-----------------   ------------------ ------------------ ------------------");
	    logPrintWriter.println("Total             : " + 
                                                String.format("%1$18d",serverTotal) + " "+ 
                                                String.format("%1$18d",clientTotal) + " " + 
                                                String.format("%1$18d",networkTotal ));
 
	    
        // Each total must equal the sum of its stage counts; the server sum adds queues, OK, aged,
        // failed, active and management records. A mismatch only marks the column with '*' on the
        // row printed below and does not stop the report.
        if (serverTotal != (serverInput + serverProcessing + serverOK + serverAged + serverFailedVerify + serverActive + serverManagement) ) {
            bServerCountersProblem = true;
        }
        if (clientTotal != (clientInput + clientProcessing + clientAged + clientFailedVerify + clientAwaitingEventMatch + clientOnUnloadDiscarded + clientActive)){
            bClientCountersProblem = true;
        }
        if (networkTotal != (networkInput + networkProcessing + networkAged + networkCorrelated)){
            bNetworkCountersProblem = true;
        }
        if (bServerCountersProblem || bClientCountersProblem || bNetworkCountersProblem){
	        logPrintWriter.println("                    "+ String.format("%1$18s", bServerCountersProblem ? "*" : "" )  + " "+ 
	                                            String.format("%1$18s", bClientCountersProblem ? "*" : "" ) + " "+ 
	                                            String.format("%1$18s", bNetworkCountersProblem ? "*": "" )  );
	    }

	    // Rates here use the overall record totals and the tacRPS tracker.
	    dumpRequestsPerSecond( now, startProcessingTime, lastRunTime, serverTotal,  clientTotal, networkTotal, tacRPS, logPrintWriter);
	    
	    logPrintWriter.println("");
	    logPrintWriter.close();
	}
	
	/**
	 * Appends current, total and peak rates in records per second. Each call stores the given
	 * totals and raises the peaks in rps, so the next call's current rate covers only the interval
	 * since this one.
	 */
	private void dumpRequestsPerSecond( long now, long startProcessingTime, long lastRunTime,
	                                    long serverTotal, long clientTotal, long networkTotal, RPS rps,
	                                    PrintWriter logPrintWriter){
	    
        // Both intervals are whole seconds, because the long millisecond difference is divided by
        // 1000 before it becomes a double: 9500 ms gives 9.0.
        double elapsedTimeSec = (now - startProcessingTime) / 1000;
        double recentInterval = (now - lastRunTime) / 1000;

        // Under one second of either interval the method returns before touching rps, so no rate
        // lines are printed and the previous totals stay as they were.
        if ((elapsedTimeSec == 0) || (recentInterval == 0) ){
            return;
        }
        
        //Total RPS
        double rpsServer = serverTotal / elapsedTimeSec;
        double rpsClient = clientTotal / elapsedTimeSec;
        double rpsNetwork = networkTotal / elapsedTimeSec;

        //Recent RPS
        double rpsServerRecent = (serverTotal - rps.prevServerTotal) / recentInterval;
        double rpsClientRecent = (clientTotal - rps.prevClientTotal) / recentInterval;
        double rpsNetworkRecent = (networkTotal - rps.prevNetworkTotal) / recentInterval;
        

        //at this point we just adjust previous totals and peaks with recent data. next we print all data in one go
        rps.prevServerTotal = serverTotal;
        rps.prevClientTotal = clientTotal;
        rps.prevNetworkTotal = networkTotal;

        // Peaks only ever rise, and since they start at zero a negative recent rate never becomes
        // a peak.
        if (rpsServerRecent > rps.peakServerRPS){
            rps.peakServerRPS = rpsServerRecent;
        }
        if (rpsClientRecent > rps.peakClientRPS){
            rps.peakClientRPS = rpsClientRecent;
        }
        if (rpsNetworkRecent > rps.peakNetworkRPS){
            rps.peakNetworkRPS = rpsNetworkRecent;
        }
        
        logPrintWriter.println("");
        logPrintWriter.println("Current RPS       : " + 
                                                String.format("%1$18.2f",rpsServerRecent) + " "+ 
                                                String.format("%1$18.2f",rpsClientRecent) + " " +
                                                String.format("%1$18.2f",rpsNetworkRecent ));
	    logPrintWriter.println("Total RPS         : " + 
                                                String.format("%1$18.2f",rpsServer) + " "+ 
                                                String.format("%1$18.2f",rpsClient) + " " +
                                                String.format("%1$18.2f", rpsNetwork ));
	    logPrintWriter.println("Peak RPS          : " + 
	                                            String.format("%1$18.2f",rps.peakServerRPS) + " "+ 
	                                            String.format("%1$18.2f",rps.peakClientRPS) + " " +
	                                            String.format("%1$18.2f", rps.peakNetworkRPS ));
	}
	
	
    /**
     * Formats a count with its share of total, for example 3 of 12 gives "3 (25.00%)"; a zero part
     * or total gives 0.00% rather than dividing.
     */
    private String getValueAndPercent(long part, long total) {
        
        double percent = 0.0;
        
        if ((part == 0) || (total == 0)) {
            percent = 0.0;
        } else {
            percent = ((double)part / (double)total) * 100.0;
        }
        
        return part + " (" + String.format("%1$.2f", percent) + "%)";
    }

    /**
     * Same rule as getValueAndPercent but returns only the percentage, for example 3 of 12 gives
     * "25.00%".
     */
    private String getPercent(long part, long total) {
        
        double percent = 0.0;
        
        if ((part == 0) || (total == 0)) {
            percent = 0.0;
        } else {
            percent = ((double)part / (double)total) * 100.0;
        }
        
        return String.format("%1$.2f", percent) + "%";
    }
	
	/**
	 * Writes the active/completed report: a task-time line and feature notes, a
	 * received/queued/sent table per phase, queue sizes from dp, rates through stsRPS, then
	 * transaction and general counters. Rows that only apply with a client side are printed only
	 * when dp reports one.
	 */
	public void dumpSTSStatistics(ProcessorCountersInterface dp, long now, long startProcessingTime, long lastRunTime) throws Exception {

        // Line separator used below to start each entry of the General section on a new line.
        String nl = Constants.NEW_LINE_STR; 
	    
        File f = new File(stsFileName);
        f.delete();
        FileWriter logFileWriter = new FileWriter(f, false);
        PrintWriter logPrintWriter = new PrintWriter(logFileWriter);

        logPrintWriter.println(E2EUtils.getFormattedDateTime(now));
        // The average stays 0.0 until addTaskTime has run. The long total is divided by the long
        // count before the double assignment, so 85 over 2 is stored as 42.0.
        double stsTaskAvgTime = 0.0; 
        if (stsTaskCount > 0) { 
            stsTaskAvgTime =  stsTaskTotalTime / stsTaskCount; 
        } 
        logPrintWriter.println("STS task avg time: " + stsTaskAvgTime + " (last: " + stsTaskLastTime + ")"); 
        
        // Status notes: no client side, a client side that is not real, and no network; the first
        // two cannot both print.
        if (!dp.hasClientSide()) { 
            logPrintWriter.println("Client side disabled");
        } 
        if (dp.hasClientSide() && !dp.hasRealClientSide()) {
            logPrintWriter.println("Pseudo Client side enabled");
        }
        if (!dp.hasNetwork()) { 
            logPrintWriter.println("Network disabled");         
        } 
        logPrintWriter.println("------------------------------------------------------------------------------------------------------------------------");
        logPrintWriter.println("                                   server                                  client                         network");
        logPrintWriter.println("                             active  | completed                      active  | completed");
        logPrintWriter.println("------------------- -------------------------------------   ------------------------------------------------------------");

        // Label padded left in 18 characters, then server active and completed and client active
        // and completed, each right-aligned in 18. The first row adds a 20-wide sixth column
        // holding the network total.
        String format = "%1$-18s: %2$18d %3$18d   %4$18d %5$18d";
        logPrintWriter.println(String.format(  format + "   %6$20d",
                "received",
                active.serverRecordsReceived.value(),       completed.serverRecordsReceived.value(), 
                active.clientRecordsReceived.value(),       completed.clientRecordsReceived.value(),
                networkRecords.value()) );
        
        logPrintWriter.println(String.format(   format,
                "added to Q",
                active.serverRecordsAddedToQ.value(),       completed.serverRecordsAddedToQ.value(), 
                active.clientRecordsAddedToQ.value(),       completed.clientRecordsAddedToQ.value()) );

        logPrintWriter.println(String.format(   format,
                "sent",
                active.serverRecordsSentToSmartLink.value(),completed.serverRecordsSentToSmartLink.value(),
                active.clientRecordsSentToSmartLink.value(),completed.clientRecordsSentToSmartLink.value() ));

        logPrintWriter.println(String.format(   format,
                "for next slice",
                active.serverRecordsForNextTS.value(),      completed.serverRecordsForNextTS.value(),
                active.clientRecordsForNextTS.value(),      completed.clientRecordsForNextTS.value() ));
        
        // Client columns switch to %s, which prints these long values as right-aligned text the
        // same way.
        format = "%1$-18s: %2$18d %3$18d   %4$18s %5$18s";
        
        logPrintWriter.println(String.format(   format,
                "invalid coloring",
                active.serverInvalidColoring.value(),       completed.serverInvalidColoring.value(),
                active.clientInvalidColoring.value(),       completed.clientInvalidColoring.value()));
        
        if (dp.hasClientSide()) { 
            format = "%1$-18s: %2$18d %3$18d   %4$18s %5$18s";
            logPrintWriter.println(String.format(   format,
                    "no uuid",
                    active.serverNoUUID.value(),                completed.serverNoUUID.value(),
                    active.clientNoUUID.value(),                completed.clientNoUUID.value()));
            
            // Percentage line under "no uuid". Server shares are taken of records received, but
            // client shares are taken of received plus no-UUID. For example 10 no-UUID client
            // records with 90 received give 10.00%.
            format = "%1$-18s: %2$18s %3$18s   %4$18s %5$18s";
            logPrintWriter.println(String.format(   format,
                    "",
                    getPercent(active.serverNoUUID.value(),     active.serverRecordsReceived.value()),
                    getPercent(completed.serverNoUUID.value(),  completed.serverRecordsReceived.value()),
                    getPercent(active.clientNoUUID.value(),     active.clientRecordsReceived.value() + active.clientNoUUID.value()),
                    getPercent(completed.clientNoUUID.value(),  completed.clientRecordsReceived.value() + completed.clientNoUUID.value())));
        }
        // Aged counts exist only for the active phase, so the completed columns show "-".
        format = "%1$-18s: %2$18d %3$18s   %4$18d %5$18s";
        logPrintWriter.println(String.format(   format,
                "aged",
                agedServerRecords.value(),                  "-",
                agedClientRecordsSentToSmartlink.value(),   "-"));
 
        format = "%1$-18s: %2$18s %3$18s   %4$18s %5$18s";
        // Aged shares are taken of active records received on each side.
        logPrintWriter.println(String.format(   format,
                "",
                getPercent(agedServerRecords.value(), active.serverRecordsReceived.value()),       "-", 
                getPercent(agedClientRecordsSentToSmartlink.value(), active.clientRecordsReceived.value()),      "-"));
        
        logPrintWriter.println("------------------- -------------------------------------   -------------------------------------   --------------------");

        
        // Queue rows use one 37-wide column per side so each value spans both phase columns above.
        format = "%1$-18s: %2$37d   %3$37d   %4$20d";
        logPrintWriter.println(String.format(   format,
                "Input Q",
                dp.getServerInputQueueSize(),
                dp.getClientInputQueueSize(),
                dp.getNetworkInputQueueSize() ));

        
        format = "%1$-18s: %2$37d   %3$37d   %4$20s";
        logPrintWriter.println(String.format(   format,
                "failed verify",
                dp.getServerFailedVerify(),
                dp.getClientFailedVerify(),
                "-" ));

        if (dp.hasClientSide()) { 
            // This format stays in force after the block, so the processing Q row uses it when a
            // client side exists and the failed-verify format otherwise. Both accept the long
            // arguments, since %s prints them as text.
            format = "%1$-18s: %2$37s   %3$37d   %4$20s";
            logPrintWriter.println(String.format(format,
                    "Pre-match",
                    "-",
                    dp.getClientWaitingEvents(),
                    "-" ));
        }
        
        logPrintWriter.println(String.format(   format,
                "processing Q",
                dp.getSTSServerProcessingQueueSize(),
                dp.getSTSClientProcessingQueueSize(),
                dp.getNetworkProcessingQueueSize() ));
        
        // STS rates are based on completed records received rather than the overall totals, and
        // use stsRPS so the other report's rate state is left alone.
        dumpRequestsPerSecond( now, startProcessingTime, lastRunTime, 
                           completed.serverRecordsReceived.value(),  completed.clientRecordsReceived.value(),
                           networkRecords.value(), stsRPS, logPrintWriter);
        
        logPrintWriter.println("");
        logPrintWriter.println("");
        logPrintWriter.println("Transactions");
        logPrintWriter.println("------------");
        // Transactions currently held, next to how many were added and removed in total.
        logPrintWriter.println("in process: " + dp.getSTSActiveTransactionsSize() + " (added:" + containersAdded.value() + " / " + "removed:" + containersRemoved.value() + ")" );
        logPrintWriter.println("cached: " + cachedPages.value());
        logPrintWriter.println("redirected: " + redirectedPages.value());
        logPrintWriter.println("errors: " + errorPages.value());
        logPrintWriter.println("post: " + postPages.value());
        logPrintWriter.println("");
        logPrintWriter.println("");
        logPrintWriter.println("General");
        // print rather than println: each following entry begins with nl, so it lands on its own
        // line, and the final println ends the last one.
        logPrintWriter.print("-------");
        // Client records with no container for each phase, with their share of that phase's client
        // records received.
        logPrintWriter.print(nl + "clientRecordsWithNoContainer:" + 
                             " (" + "active:" + getValueAndPercent(active.clientRecordsWithNoContainer.value(), active.clientRecordsReceived.value()) + 
                             " / " + "completed:" + getValueAndPercent(completed.clientRecordsWithNoContainer.value(), completed.clientRecordsReceived.value()) + ")");
        logPrintWriter.print(nl + "clientRecordsForRemovedContainers:" + 
                             " (active:" + active.clientRecordsForRemovedContainers.value() + 
                             " / completed:" + completed.clientRecordsForRemovedContainers.value() +")" );
        logPrintWriter.print(nl + "serverRecordsForRemovedContainers:" + 
                             " (active:" + active.serverRecordsForRemovedContainers.value() + 
                             " / completed:" + completed.serverRecordsForRemovedContainers.value() +")" );
        // Share is taken of completed server records received.
        logPrintWriter.print(nl + "serverRecordsWithNetworkCorrelation:" + getValueAndPercent(serverRecordsWithNetworkCorrelation.value(), completed.serverRecordsReceived.value()) );
        logPrintWriter.print(nl + "serverMainComponents:" + 
                " (active:" + active.serverMainComponents.value() + 
                " / completed:" + completed.serverMainComponents.value() + ")");
        // Each counter is printed through String.valueOf, so its own string form decides the
        // layout; no separator or nl is added here.
        logPrintWriter.print(ajaxClientRecords);
        logPrintWriter.print(managementServerRecords);
        logPrintWriter.print(activeClientRecordsNotFoundInContainer);
        logPrintWriter.print(activeClientRecordsTooOldForFB);
        logPrintWriter.print(clientActiveAfterActive);
        logPrintWriter.print(clientActiveAfterCompleted);
        logPrintWriter.print(clientCompletedAfterCompleted);
        logPrintWriter.print(serverRecordsWithNoActive);
        logPrintWriter.print(clientRecordsWithNoServerActivity);
        logPrintWriter.print(clientFBSetByServerRecord);
        logPrintWriter.print(clientFBSetByUnload);
        logPrintWriter.print(clientCompletedForActiveTransaction);
        logPrintWriter.print(serverWithNetworkGreaterThanClient);
        logPrintWriter.print(foundNetworkMatchButTimeNotChanged);
        logPrintWriter.print(clientFixedTimeAccordingToNetworkTime);
        logPrintWriter.print(serverRecordSkippedNetworkCorrelationAfetrClientCompleted);
        logPrintWriter.print(containersNotAddedDueToSizeLimit);
        
        logPrintWriter.println("");
        // Closing flushes the writer so the whole report reaches the file.
        logPrintWriter.close();
	}		
	
}
