package com.sydalia.db.shared;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/** Provides a way to collect a set of statistics from Focal Point Server and write to a set 
 *  file (Focal Point stats file).
 *  
 *  A Focal Point message can encapsulate/group one or many message get/put descriptors so every
 *  combination of message get/put descriptors (for the same message code) is collated together.
 *  
 *  For example the following is a collation of 2 message executions, that collated together.
 * 
 *  Message Code  Executions  Total Duration  Avg Duration  Min Duration  Max Duration  FP Duration  DR Duration  PW Duration  Tuner Duration  Internal Key  
 *  13467         2           692              346           328           364           661          0            30           1            13467, 13468

 * The complete statistics file example is as follows:
 * 
 * Focal Point execution statistics for 2011-09-04 20:53 to 2011-09-04 20:54
 * 
 * Message Code  Executions  Total Duration  Avg Duration  Min Duration  Max Duration  FP Duration  DR Duration  PW Duration  Tuner Duration  Internal Key  
 * 13467         2           692              346           328           364           661          0            30           1            13467, 13468
 * 13468         2           662              331           311           351           628          0            33           1            13468            
 * 11567         1           849              849           849           849           8            679          161          1               11567          
 * 11582         1           195              195           195           195           21           174          0            0               11582          
 * 11559         1           180              180           180           180           17           163          0            0               11559          
 * 13446         1           406              406           406           406           13           393          0            0               13446, 13065   
 * 16316         1           65               65            65            65            17           47           0            1               16316    
 * 15624         1           27               27            27            27            17           9            0            1               15624    
 * 11561         1           26               26            26            26            10           15           0            1               11561          
 * 13106         1           22               22            22            22            9            11           0            1               13106    
 * 13030         1           829              829           829           829           672          49           105          2               13030          
 * 11563         1           188              188           188           188           21           165          0            2               11563    
 * 11565         1           126              126           126           126           17           93           14           2               11565 
 * 
 * 
 * In case there is no execution in the interval, nothing is written to the summary file.
 * 
 */
public final class FpServerStatistics 
{
	/* Default maximum file size */
	private static final long DEFAULT_SUMMARY_FILE_MAX_SIZE = 10 * 1024 * 1024;
	/* statistics log level */
	private static final String LOG_LEVEL_DETAILED = "detailed" ;

	private static final String STATS_LOG_XML_FORMAT = "xml" ;
	
	private static final String SPACES = "                                                                                                          ";
	
	private static final String APPTIER_NAME = "OF";

	private static final String INVERTED_COMMAS = "\"";

	// Registry & parms keys
	private static final String INSTANCE_PARAM =  "fpstats.instance";
	private static final String STATS_LOG_FILE =  "fpstats.log_file";
	private static final String STATS_LOG_LEVEL_REG_ENTRY = "focal.stats-log-level";
	private static final String STATS_LOG_FORMAT_REG_ENTRY = "focal.stats-log-format";
	private static final String STATS_INTERVAL_MINUTES = "focal.stats-interval-minutes";
	private static final String SUMMARY_FILE_SIZE_REG_ENTRY = "focal.stats-file-size-bytes";
	private static final String XML_FILES_PATH = "focal.stats-xml-path";

	/* Default value for statistics interval - 1 day */
	private static final String DEFAULT_STATS_INTERVAL_MINUTES = "1440";
	
	/* Files path as string */
	private static String STATS_SUMMARY_FILE_PATH;
	private static String STATS_LOG_FILE_PATH;

	private static String INSTANCE_NAME;

	/* In-memory hash table used to collect Focal Point statistics - NOTE: its elements are of type: RequestStatsObject */
	private static Hashtable s_statsHashTable;

	private static Hashtable s_secondaryStatsHashTable;
	/* Synchronization object */
	private static Object s_hashTableLocker = new Object();
	/* summary statistics file writer */
	private static PrintWriter s_sumWriter;
	/* detailed statistics file writer */
	private static PrintWriter s_logWriter;
	
	private static PrintWriter s_xmlWriter;
	
	/* Detailed level */
	private static String s_logLevel;
	
	private static String s_logFormat;

	// Variable related to Summary format
	private static boolean s_isSumFormatEnabled = true;
	/* if set to true, detailed statistics will be written for statistics file */	
	private static boolean s_isDetailed = false;
	// Variables related to XML format
	private static boolean s_isXMLFormatEnabled = false;
	/* Statistics interval in miliseconds */
	private static long s_statsIntervalMillis = (Long.parseLong(DEFAULT_STATS_INTERVAL_MINUTES) * 60) * 1000;
	/* Statistics interval start time */
	private static long s_statsIntervalStart = (System.currentTimeMillis() / s_statsIntervalMillis) * s_statsIntervalMillis; 
	/* Statistics interval end time */
	private static long s_statsIntervalEnd = s_statsIntervalStart + s_statsIntervalMillis;
	/* Maximum summary statistics file size */
	private static long s_summaryFileMaxSize = DEFAULT_SUMMARY_FILE_MAX_SIZE;	

	private static SimpleDateFormat s_sFormatter = Utils.getFormatter("yyyy-MM-dd HH:mm");
	
	private static String s_serverName;
	
	private static String s_xmlfilesPath;
	
	private static Logger s_log;
	
	/* flag if fine enabled */
	private static boolean s_logFine;
	
	/**
	 * 
	 * Function: init()
	 * Description: Init the statistics manager by initiating constant values, summary file path, detailed file path.
	 * Parameters:  
	 * 			 $log - Logger instance
	 */

	public static void init(Logger log) {
		
		// get Fp global parameters
		GlobalParams globalParams = GlobalParamsMgr.getParams();
		{
			INSTANCE_NAME = globalParams.getParam(INSTANCE_PARAM);
			
			String statsLogFile = globalParams.getParam(STATS_LOG_FILE);
			
			// Both paths are relative to the process working directory. A missing fpstats.log_file
			// entry would produce a name built from that value as returned.
			STATS_SUMMARY_FILE_PATH = "logs" + System.getProperty("file.separator") +  statsLogFile + ".sum.trc";
			STATS_LOG_FILE_PATH = "logs" + System.getProperty("file.separator") +  statsLogFile + ".stats.log";
			
			// Set logger instance
			s_log = log;
			s_logFine = log.isLoggerLevelEnabled(Level.FINE);

			// Create new Hashtable
			s_statsHashTable = new Hashtable();

			try
			{
				// Read Statistics mode
				s_logFormat = globalParams.getParam(STATS_LOG_FORMAT_REG_ENTRY, null);

				// XML format replaces the summary format, so the .sum.trc file is never opened or
				// written in this mode.
				if (s_logFormat != null && s_logFormat.equals(STATS_LOG_XML_FORMAT))
				{
					// Setting the XML format
					s_isXMLFormatEnabled = true;
					// Setting the SUM format as false
					// so the statistic will not be written to the SUM file.
					s_isSumFormatEnabled = false;
					
					// read the path to which all XML files related stuff should written to
					s_xmlfilesPath = globalParams.getParam(XML_FILES_PATH, null);


					if (s_xmlfilesPath != null)
					{
						File tmpDir = new File(s_xmlfilesPath);

						if(!tmpDir.isDirectory()){
							//if XML files directory does not exist, create it.
							boolean bSuccess = tmpDir.mkdirs();

							//if failed to create directory to the statistics xml file, back to use default directory  
							if(!bSuccess){
								s_log.fine("FpServerStatistics:init() -  Failed to create directory: " +  s_xmlfilesPath + " for stats xml files.");

								// If the configured directory cannot be created, this falls back
								// to a fixed relative path under the working directory.
								s_xmlfilesPath = "products" + System.getProperty("file.separator") + "sdk" + System.getProperty("file.separator") +  "of";

								tmpDir = new File(s_xmlfilesPath);
								if(!tmpDir.isDirectory()){
									//if XML files directory does not exist, create it.

									s_log.fine("FpServerStatistics:init() -  Try to create default directory: " +  s_xmlfilesPath + " for stats xml files.");

									bSuccess = tmpDir.mkdirs();

									//if still failed to create directory to the statistics xml file, generate log message.
									if(!bSuccess){
										s_log.fine("FpServerStatistics:init() -  Failed to create directory: " +  s_xmlfilesPath + " for stats xml files.");
									}							
								}
							}
						}
					}
					else
					{
						s_xmlfilesPath = "products" + System.getProperty("file.separator") + "sdk" + System.getProperty("file.separator") +  "of";

						File tmpDir = new File(s_xmlfilesPath);

						if(!tmpDir.isDirectory()){
							//if XML files directory does not exist, create it.

							boolean bSuccess = tmpDir.mkdirs();

							//if failed to create directory to the statistics xml file, generate log message.
							if(!bSuccess){
								s_log.fine("FpServerStatistics:init() -  Failed to create directory: " +  s_xmlfilesPath + " for stats xml files.");
							}							
						}
					}
				}	

				// Read the statistics level
				s_logLevel = globalParams.getParam(STATS_LOG_LEVEL_REG_ENTRY, null);				
				// Enable detailed statistics if configured
				if ((s_logLevel != null) && (s_logLevel.equals(LOG_LEVEL_DETAILED))){
					s_isDetailed = true;
				}				

				// Read the statistics interval in minutes
				String statsIntervalMinutes = globalParams.getParam(STATS_INTERVAL_MINUTES, DEFAULT_STATS_INTERVAL_MINUTES);

				// Minutes become milliseconds, then the start is floored to a multiple of the
				// interval, so boundaries line up with the epoch rather than with startup.
				// Example: interval 60 and a current time of 90,000,000 ms give a length of
				// 3,600,000, a start of 86,400,000 and an end of 90,000,000. A value of 0 makes
				// the division throw, and a non-numeric value throws NumberFormatException; both
				// fall into the generic catch below and leave the writers unopened.
				s_statsIntervalMillis = (Long.parseLong(statsIntervalMinutes) * 60) * 1000;
				s_statsIntervalStart = (System.currentTimeMillis()/ s_statsIntervalMillis) * s_statsIntervalMillis;
				s_statsIntervalEnd = s_statsIntervalStart + s_statsIntervalMillis;

				if (s_isSumFormatEnabled)
				{
					// Open summary trace file
					s_sumWriter = new PrintWriter(new FileOutputStream(STATS_SUMMARY_FILE_PATH, true), true);

					// Read max file size
					String fileSize = globalParams.getParam(SUMMARY_FILE_SIZE_REG_ENTRY, null);
					if (fileSize != null) {
						// A non-numeric size throws NumberFormatException into the generic catch.
						// The summary writer is already open at that point, but the detailed log
						// and server name are then not set.
						s_summaryFileMaxSize = Long.parseLong(fileSize);
					} else {
						s_summaryFileMaxSize = DEFAULT_SUMMARY_FILE_MAX_SIZE;
					}
				}
				if(s_isDetailed) {
					// Open detailed log file if enabled
					s_logWriter = new PrintWriter(new FileOutputStream(STATS_LOG_FILE_PATH, true), true);
					// Each header is padded with SPACES and cut to a fixed width so columns align.
					// Any label longer than the SPACES constant would throw
					// StringIndexOutOfBoundsException.
					s_logWriter.print(("Message Code" + SPACES).substring(0, 20));
					s_logWriter.print(("Start Time (GMT)" + SPACES).substring(0, 28));
					s_logWriter.print(("End Time (GMT)" + SPACES).substring(0, 28));
					s_logWriter.print(("Total Duration" + SPACES).substring(0, 19));
					s_logWriter.print(("DR Duration" + SPACES).substring(0, 16));
					s_logWriter.print(("PW Duration" + SPACES).substring(0, 16));
					s_logWriter.print(("Tuner Duration" + SPACES).substring(0, 19));
					s_logWriter.print("Internal Key");
					s_logWriter.println();		
					s_logWriter.flush();
				}


				// If resolving the local name throws CommunicationException, s_serverName stays
				// null, and XML file names and the server attribute will contain "null".
				s_serverName = (new SiteConfigParms()).getLocalName();

				if (s_logFine) {
					s_log.fine("FpServerStatistics was successfully initialized.");
					s_log.finer("Server-name: " + s_serverName + ", summarized = " + s_isSumFormatEnabled + ", xml = " +
							s_isXMLFormatEnabled + 
							", detailed = " + s_isDetailed + ", Stats interval(min) = " + statsIntervalMinutes);
				}
			}
			catch (CommunicationException e)
			{	
				if (s_logFine)
					s_log.warning("FpServerStatistics:init() -  CommunicationException occur.", null, null, e);
			}
			catch (Exception e) 
			{
				s_log.warning  ("5500800",  null,  new Object[] {"oracle focalpoint registry"},e);
			}
		}
	}

	/**	 
	 * Function: setStatistics()
	 * Description: writes statistics of an execution according to predefined set of rules, as follows: 
	 * 				 	Increment set statistics fields for summarized statistics and detailed log statistics (according to predefined ruleset).
	 * Parameters:  
	 *      messageCode - message code that execution statistics are collected for. 
	 * 		requestsDescriptors - ArrayList of request descriptors (according to execution).
	 *      startTimeMillis - execution start time.
	 * 		statsBreakdown - map of statistics parts.
	 */
	public static void setStatistics(String messageCode, ArrayList requestsDescriptors, long startTimeMillis, HashMap statsBreakdown)
	{
		try
		{
			if (s_logFine) {
				s_log.finest("setStatistics was called with messageCode: " + messageCode);
			}

			long endTimeMillis = System.currentTimeMillis();
			// calculate the according hash key
			String internalKey = CalcInternalKey(requestsDescriptors);
			// The key joins the message code with the ordered descriptor keys, so the same
			// descriptors in a different order form a separate row. Example: code 13467 with
			// descriptors 13467 and 13468 gives "13467_13467, 13468".
			String hashKey = messageCode + "_" + internalKey;			
			
			RequestStatsObject rso = null;

			synchronized(s_hashTableLocker)
			{
				// The lookup, insert and aggregate run together under one lock. Without it, two
				// threads with a new key could each create an object and one execution's totals
				// would be lost.
				rso = (RequestStatsObject)s_statsHashTable.get(hashKey);
				if (rso == null)
				{
					rso = new RequestStatsObject(messageCode, requestsDescriptors, internalKey, s_log);
					s_statsHashTable.put(hashKey, rso);
				}
				
				rso.aggregate(startTimeMillis, endTimeMillis, statsBreakdown);
				
				if (s_isDetailed)
				{
					// Detailed lines are written while the lock is held, so lines from concurrent
					// executions never interleave, but file I/O is serialized with aggregation.
					rso.logAnExecution(s_logWriter, startTimeMillis, endTimeMillis, statsBreakdown);
				}
			}
		}
		catch (Exception e)
		{
			if (s_logFine)
				s_log.fine("FpServerStatistics:setStatistics() -  Exception occur.", e);
		}
	}

	/**	 
	 * Function: CalcInternalKey()
	 * Description: Calculates internal key according to the request descriptors
	 * Parameters:  
	 *      requestsDescriptors - request descriptors in list
	 * @return String - Internal key
	 */
	private static String CalcInternalKey(ArrayList requestsDescriptors)
	{
		// An empty descriptor list yields an empty internal key. If a descriptor throws, the keys
		// gathered so far are returned, so the row key can be partial.
		StringBuffer sbReturn = new StringBuffer();

		Iterator reqIter = requestsDescriptors.iterator();

		try
		{				
			while (reqIter.hasNext()) {
				IFpRequestDescriptor currRequst = (IFpRequestDescriptor)reqIter.next();
				sbReturn.append(currRequst.getKey());

				// in case of another key in the iterator 
				if (reqIter.hasNext()) {
					sbReturn.append(", ");
				}
			}
		}
		catch (Exception e)
		{
			if (s_logFine)
				s_log.finer("FpServerStatistics:CalcInternalKey() -  Exception occur.", e);
		}

		return sbReturn.toString();
	}

	/**	 
	 * Function: writeSummarizedStatsFile()
	 * Description: Write summarized statistics file.   
		 				1. Move collected statistics to the secondary table. 
		 				2. Rename summarized file if size is too big and allocate s_sumWriter. 
		 				3. Print Statistics and flush it into file. 
		 				4. Reset Interval.
	 */
	public static void writeSummarizedStatsFile()
	{
		// Move collected statistics to s_secondaryStatsHashTable and start a new table
		ResetStatsHashtable();

		// Check the max size and change file if necessary
		recycleSummaryFile();

		// Print statistics from s_secondaryStatsHashTable
		printStats(); 		

		// Reset interval times
		ResetInterval();

		if (s_logFine) {
			s_log.finest("FpServerStatistics:writeSummarizedStatsFile() - writeToSumStatsFile was finished successfully.");
		}
	}

	private static void recycleSummaryFile() 
	{
		// Check for current file size
		File currentSumFile = new File(STATS_SUMMARY_FILE_PATH);
		// Rotation keeps at most one older file, ".prev". The current file is renamed only once it
		// reaches the limit, and the check runs before writing, so one interval's output can push
		// the file past the limit.
		if (currentSumFile.exists() && currentSumFile.length() >= s_summaryFileMaxSize)
		{
			// Get and delete previous file
			File previousSumFile = new File(STATS_SUMMARY_FILE_PATH + ".prev");
			if (previousSumFile.exists())
			{
				previousSumFile.delete();
			}

			// Rename the file
			if (currentSumFile.renameTo(previousSumFile))
			{
				try
				{
					// close the writer of the renamed file
					if (s_sumWriter != null)
					{
						s_sumWriter.close();
					}
					// create a new writer of summeize statictic file
					s_sumWriter = new PrintWriter(new FileOutputStream(STATS_SUMMARY_FILE_PATH), true);
				}
				catch (Exception e)
				{
					if (s_sumWriter != null)
					{
						s_sumWriter.close();
					}
					s_sumWriter = null;
					if (s_logFine) 
						s_log.finest("FpServerStatistics:recycleSummaryFile() - fail to create a new summary writer.", e);
				}
			}
		}
		else
		{
			currentSumFile = new File(STATS_SUMMARY_FILE_PATH);

			// create a s_sumWriter in case it's null or the summeize static file was deleted by administrator 
			if(s_sumWriter == null || !currentSumFile.exists()){
				try
				{
					// Reopen summary file
					s_sumWriter = new PrintWriter(new FileOutputStream(STATS_SUMMARY_FILE_PATH, true), true);
				}
				catch (Exception e)
				{
					if (s_sumWriter != null)
					{
						s_sumWriter.close();
					}
					s_sumWriter = null;
					if (s_logFine) 
						s_log.finest("FpServerStatistics:recycleSummaryFile() - fail to create a new summary writer.", e);
				}
			}
		}	
	}

	/**	 
	 * Function: writeXMLStatsFile()
	 * Description: Write the summarized statistics XML file, mark it as complete with a .pok file
	 * and reset the interval.
	 * 
	 */
	public static void writeXMLStatsFile()
	{
		String currentTime = new Long(System.currentTimeMillis()).toString();
		// The millisecond timestamp in the name keeps successive XML files apart.
		String fileName = s_xmlfilesPath + System.getProperty("file.separator") + s_serverName + "_" + APPTIER_NAME + "_" + INSTANCE_NAME + "_" + currentTime;
		try
		{
			// Move collected statistics to s_secondaryStatsHashTable and start a new table
			ResetStatsHashtable();

			// Creating temporary writer of the XML file
			s_xmlWriter = new PrintWriter(new FileOutputStream(fileName + ".prf"), true);

			// Print statistics from s_secondaryStatsHashTable to XML temporary writer
			printXMLStats(); 
			
			s_xmlWriter.close();
			
			// creates zero size file with .pok extension once writing summary of statistic to .prf file was completely written
			File file = new File(fileName + ".pok");
			file.createNewFile();
			
			// Reset interval times
			ResetInterval();

			if (s_logFine)
				s_log.finest("FpServerStatistics:writeXMLStatsFile was finished successfully.");
		}
		catch (FileNotFoundException e) 
		{
			// When the file cannot be opened, ResetInterval is skipped. The statistics already
			// swapped out are dropped, and the next file reports the same interval start.
			if (s_xmlWriter != null)
			{
				s_xmlWriter.close();
			}
			s_xmlWriter = null;
			
			if (s_logFine) 
				s_log.fine("FpServerStatistics:writeXMLStatsFile() - fail to create a new summary writer.", e);
		}
		catch(IOException ex)
		{
			if (s_logFine) 
				s_log.fine("FpServerStatistics:writeXMLStatsFile() - fail to create a sign file "+fileName+".pok ", ex);
		}
	}

	/**	 
	 * Function: ResetStatsHashtable()
	 * Description: Reset stats Hashtable by assigning new hash table to StatsHashTable and stores old content  
				in secondaryStatsHashTable 
	 */
	private static void ResetStatsHashtable()
	{
		synchronized(s_hashTableLocker)
		{
			// The swap happens under the same lock that setStatistics uses, so every execution
			// lands in exactly one table. Printing then reads the secondary table outside the lock
			// while new executions fill the fresh table.
			s_secondaryStatsHashTable = s_statsHashTable;
			s_statsHashTable = new Hashtable();
		}
	}

	/**	 
	 * Function: ResetInterval()
	 * Description: Resets the statistics interval times 
	 */
	private static void ResetInterval()
	{		
		// The next interval starts where the previous one ended, not at the current time, so
		// reported windows stay contiguous even when a write runs late or is skipped.
		s_statsIntervalStart = s_statsIntervalEnd;
		s_statsIntervalEnd = s_statsIntervalStart + s_statsIntervalMillis;
	}

	public static boolean isSumFormatEnabled() {
		return s_isSumFormatEnabled;
	}
	
	public static boolean isXMLFormatEnabled ()
	{
		return s_isXMLFormatEnabled;
	}

	/**			
	 * Function: printStats()
	 * Description: Prints Statistics from the secondary stats hashtable into summarized stats file
	 */	
	private static void printStats()
	{
		// When no execution occurred in the interval, nothing is written, not even a header.
		boolean nonEmpty = !s_secondaryStatsHashTable.isEmpty();
		if (nonEmpty && ((s_sumWriter != null) && (s_sFormatter != null))) 
		{
			// Print data summary message
			s_sumWriter.println();
			s_sumWriter.println("Focal Point execution statistics for " + s_sFormatter.format(new Timestamp(s_statsIntervalStart)) + " to " + s_sFormatter.format(new Timestamp(s_statsIntervalEnd)));
			s_sumWriter.println();
			
			// Print headers
			s_sumWriter.print(("Message Code"   + SPACES).substring(0, 20));
			s_sumWriter.print(("Executions"     + SPACES).substring(0, 13));
			s_sumWriter.print(("Total Duration" + SPACES).substring(0, 17));
			s_sumWriter.print(("Avg Duration"   + SPACES).substring(0, 15));
			s_sumWriter.print(("Min Duration"   + SPACES).substring(0, 15));
			s_sumWriter.print(("Max Duration"   + SPACES).substring(0, 15));
			s_sumWriter.print(("FP Duration"    + SPACES).substring(0, 15));
			s_sumWriter.print(("DR Duration"    + SPACES).substring(0, 15));
			s_sumWriter.print(("PW Duration"    + SPACES).substring(0, 15));
			s_sumWriter.print(("Tuner Duration" + SPACES).substring(0, 17));
			s_sumWriter.print(("Internal Key"   + SPACES).substring(0, 80));
			s_sumWriter.println();		

			// Sort hash table 
			ArrayList al = new ArrayList(s_secondaryStatsHashTable.values());			
			// Sorting relies on RequestStatsObject being Comparable; the row order comes from its
			// compareTo.
			Collections.sort(al);
			Iterator itr = al.iterator();
			RequestStatsObject rso;
			while ((itr).hasNext()) 
			{
				rso = (RequestStatsObject)itr.next();
				rso.printStatsLine(s_sumWriter);
			}

			// Flush executions to summary file
			s_sumWriter.flush();
		}
	}	

	/**			
	 * Function: printXMLStats()
	 * Description: Prints XML Statistics from the secondary stats hashtable into general statistics XML file
	 */ 
	private static void printXMLStats()
	{
		if(s_xmlWriter != null)
		{
			// Print XML header
			s_xmlWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			// Attribute values are concatenated without escaping, so the names must not contain
			// quotes or '<'.
			s_xmlWriter.println("<rowset savvy=\"" + APPTIER_NAME + "\" instance=\"" + INSTANCE_NAME + "\"" + " server=" + INVERTED_COMMAS + s_serverName + INVERTED_COMMAS + ">");
			

			if (! s_secondaryStatsHashTable.isEmpty())
			{	
				ArrayList fpServerStatisticsList = new ArrayList(s_secondaryStatsHashTable.values());

				// Sort fpServerStatistics List
				Collections.sort(fpServerStatisticsList);

				// Print lines containing the details of all FpServerStatistics 
				Iterator fpServerStatisticsIter;
				for (fpServerStatisticsIter = fpServerStatisticsList.iterator(); fpServerStatisticsIter.hasNext();)
				{
					RequestStatsObject rso = null;

					rso = (RequestStatsObject) fpServerStatisticsIter.next();
					
					rso.printXMLStatsRow(s_xmlWriter, s_statsIntervalStart);
				}
			}

			// Close the rowset element
			s_xmlWriter.println("</rowset>");

			// Flush executions to XML file
			s_xmlWriter.flush();
		}
	}
}
