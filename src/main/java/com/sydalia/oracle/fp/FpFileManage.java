package com.sydalia.oracle.fp;

import com.sydalia.db.loader.PreparedFile;
import com.sydalia.db.loader.PreparedFilesManager;
import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/*******************************************************************************
*
*  CLASS: FpFileManage
*
*  SYNOPSIS
*
*  This class is in charge of removing old #product-OR# #product-IS# #installation-OROA#
*  prepared files and old #product-PF# alerts prepared files
*
*/
public final class FpFileManage implements Runnable
{

//-----------------------------------------------------------------------------
//                                  Attributes
//-----------------------------------------------------------------------------

  private static final Timestamp lastGoodRunTimestamp =
    new Timestamp(new Date().getTime());

  /**
   * Seconds since the epoch, set at the start of run(); every cutoff in this run is derived from
   * it, so one run uses a single reference time for all instances.
   */
  long currentThreadStartTimeSec = 0;
  /**
   * Starts true and is only ever cleared, so one failing check keeps the shared timestamp
   * unchanged even if the other check succeeds.
   */
  boolean runOK = true;

//-----------------------------------------------------------------------------
//                               Static methods
//-----------------------------------------------------------------------------

  /**
   * init() - Static method, currently does nothing.
   */
  private static void init()
  {
  }

  /**
   * main() - The class run main method
   */
  public static void main( String[] args )
  {
    // The group carries the logger context for the thread; run() needs to execute inside it to log
    // under "oracle.focal".
    ThreadGroup pssThreadGroup =
      new LogThreadGroupExtension( "oracle.focal",
                                   InspectConstants.ORACLE_PRODUCT_CODE,
                                   "FP", null, null );
    new Thread( pssThreadGroup, new FpFileManage() ).start();
  }

  /**
   * getLastGoodRunTimestamp() - A single lastGoodRunTimestamp Timestamp object
   * is shared by all instances of this class.
   * This method returns this common shared object, which holds the start
   * time of the last run that finished without errors.
   *
   * @return  Timestamp - The start timestamp of the last successful run
   *
   */
  public static Timestamp getLastGoodRunTimestamp()
  {
    // This is the shared mutable object, not a copy; callers see later setTime() updates, and a
    // caller that changes it changes it for every instance.
    return lastGoodRunTimestamp;
  }

//-----------------------------------------------------------------------------
//                             Dynamic methods
//-----------------------------------------------------------------------------

  /**
   * run() - Removes old #product-IS# #installation-OROA# prepared files and old
   * alerts prepared files. If both checks succeed, the lastGoodRunTimestamp
   * object is updated with the start time of this run.
   *
   */
  public void run()
  {
    init();

    // Whole seconds; the fraction is dropped, so the stored timestamp is up to 999 ms earlier than
    // the real start.
    currentThreadStartTimeSec = (new Date()).getTime() / 1000;

    PssOracleFpLoggers.mainLogger.fine("Starting, "
      + "currentThreadStartTimeSec=" + currentThreadStartTimeSec);

    PssOracleFpLoggers.mainLogger.fine("Starting, "
      + "currentThreadStartTimeSec=" + currentThreadStartTimeSec);

    checkInsightOaFilesThreshold();
    checkAlertsFilesThreshold();

    // The timestamp is written only when both checks finished without a Throwable; a failed run
    // keeps the previous value.
    if ( runOK )
    {
      //Update global lastGoodRunTimestamp timestamp object with the recent
      //successful timestamp
      lastGoodRunTimestamp.setTime( currentThreadStartTimeSec * 1000 );
    }

    PssOracleFpLoggers.mainLogger.fine( "Ended, runOK=" + runOK
      + " lastGoodRunTimestamp=" + lastGoodRunTimestamp );
  }

  private void checkInsightOaFilesThreshold()
  {
    //First get a list of all #product-OR# instances that are 'in' IS #installation-OROA#
    PssOracleFpLoggers.mainLogger.fine( "Starting" );

    try
    {
      //We need to execute a generic query in the main InPoint user DB server
      Document inpure =
        PssORIsDatabaseParams.execPredefinedQuery( "get-insight-oa-instances", null );

      PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor( inpure );

      Element rowset = rowsetProc.getRowsetResult();

      // The rows are read twice, once here and once for the count log below; both calls read the
      // same rowset element.
      Iterator rowItr = rowset.getChildren( "row" ).iterator();

      PssOracleFpLoggers.mainLogger.fine("Number of rows is , "
                                            + rowset.getChildren("row").size() );

      // A set, so an instance found by the query, in the helper file and in the RAC list is
      // cleaned only once.
      HashSet insightOaDatabaseIds = new HashSet();

      while ( rowItr.hasNext() )
      {
        Element row = (Element)rowItr.next();
        // A row without a rownum attribute throws a NullPointerException here, which aborts the
        // whole check and clears runOK.
        Attribute attr= row.getAttribute("rownum");
        PssOracleFpLoggers.mainLogger.finer( "Found rownum " + attr.getValue() );

        String hostName = row.getChild("host").getText();
        String sidName  = row.getChild("sid").getText();

        // A missing child element fails earlier, with a NullPointerException on getText(), so this
        // branch only catches null text.
        if ( hostName == null || sidName == null )
        {
          //Should never happen!
          throw new PssInspectRunTimeException("FpFileManage:checkInsightOaFilesThreshold"
            + " invalid query result - <host> and/or <sid> elements not found!");
        }

        PssOracleFpLoggers.mainLogger.finer( "hostName=" + hostName + ","
          + "sidName=" + sidName);

        insightOaDatabaseIds.add( SharedUtilities.getDatabaseId( hostName, sidName ) );
      }

      //Now add any additional #product-IS# #installation-OROA# instances as specified in the
      //helper config file
      insightOaDatabaseIds.addAll( PssHelperFileParams.insightOaInstances );

      //Also add #product-OR# #product-IS# #installation-OROA# RAC instances
      insightOaDatabaseIds.addAll( OracleAppsRacInstall.getInsightOaInstancesHashSet() );

      // The loop below runs over the union of queried, helper-file and RAC instances; an empty set
      // deletes nothing but still counts as success.
      PssOracleFpLoggers.mainLogger.fine( "insightOaDatabaseIds=" + insightOaDatabaseIds );

      Iterator insightOaDatabaseIdsItr = insightOaDatabaseIds.iterator();

      //A single LoaderConfiguration object needed to construct an instance of
      //PreparedFilesManager
      LoaderConfiguration lConf =
        LoaderConfiguration.getConfiguration( "OR", "oracle" );
      String sidName = null;
      String hostName = null;

      while ( insightOaDatabaseIdsItr.hasNext() )
      {
        String databaseId = (String)insightOaDatabaseIdsItr.next();

        sidName = SharedUtilities.getSidName( databaseId );

        hostName = SharedUtilities.getHostName( databaseId );

        GlobalParams globalParams =
          GlobalParamsMgr.getParams( hostName, sidName );

        //Time slice length in seconds; files older than the kept number of
        //time slices (plus one) are removed
        int TIME_SLICE_STEP_LENGTH =
          Integer.parseInt( globalParams.getParam( "collector.time-slice-length" ) ) * 60;

        
        // Defaults to 4 slices when the parameter is missing.
        int SAVE_LAST_TIME_SLICES =
          Integer.parseInt( globalParams.getParam("interpoint.oracle-applications.insight-keep-last-timeslices",
                                              Integer.toString( InspectConstants.DEFAULT_INSIGHT_OA_KEEP_LAST_TIMESLICES ) ) );

        //Set the Timestamp object to the related oldest time in which still need to keep the file  
        //(+1 so that the last timeslice is not deleted)
        Timestamp currentTimeStamp = new Timestamp( (currentThreadStartTimeSec
          - ( (SAVE_LAST_TIME_SLICES + 1) * TIME_SLICE_STEP_LENGTH) ) * 1000 );

        PssOracleFpLoggers.mainLogger.fine( "Will delete files older than "
          + PsDateFormat.formatGMT( currentTimeStamp ) + " GMT " );

        //Prepare a PreparedFilesManager object for the current tested db host/sid
        PreparedFilesManager fileMgr =
          new PreparedFilesManager( hostName, sidName, lConf, PssOracleFpLoggers.mainLogger );

        //Now get the Insight OA files available for removal
        List insightPrepareFiles = fileMgr.getAvailableFilesList( "or-insight-oa-data",
                                                                  currentTimeStamp,
                                                                  PreparedFilesManager.LT_COMP_OP );

        // A null or empty result means there is nothing to delete for this instance.
        if ( insightPrepareFiles != null && insightPrepareFiles.size() > 0 )
        {
          PssOracleFpLoggers.mainLogger.fine("About to delete old #product-IS# #installation-ISOA#"
            + " prepared files");

          Iterator fli = insightPrepareFiles.iterator();

          while ( fli.hasNext() )
          {
            // Each entry is an Object[] whose second element holds the list of PreparedFile
            // objects for that entry; element 0 is not used here.
            List fileList = (List)((Object[])fli.next())[1];

            Iterator fi = fileList.iterator();

            while ( fi.hasNext() )
            {
              PreparedFile insightOaFile = (PreparedFile)fi.next();
              PssOracleFpLoggers.mainLogger.fine( "File " + insightOaFile.name()
                + " will be deleted!" );
              fileMgr.deleteFile( insightOaFile.name() );
            }
          }
        }
      }
    }
    catch ( Throwable t )
    {
      // Any failure, including one partway through the deletions, stops all remaining instances in
      // this check and marks the run as failed. Files already deleted stay deleted.
      SharedUtilities.reportUnexpectedException( PssOracleFpLoggers.mainLogger, t );

      PssOracleFpLoggers.mainLogger.fine( "Cannot get list of #product-OR# instances sampled by #product-IS#"
        + " #installation-OROA#, no files wil be deleted!", t );

      runOK = false;
    }

    PssOracleFpLoggers.mainLogger.fine( "Ended" );
  }



  private void checkAlertsFilesThreshold()
  {
    //First get a list of all #product-OR# instances that are 'in' #product-PF#
    PssOracleFpLoggers.mainLogger.fine( "Starting" );

    try
    {
      //We need to execute a generic query in the main InPoint user DB server
      Document inpure =
        PssORIsDatabaseParams.execPredefinedQuery( "get-alerts-instances", null );

      PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor( inpure );

      Element rowset = rowsetProc.getRowsetResult();

      PssOracleFpLoggers.mainLogger.fine("Number of rows is , "
                                            + rowset.getChildren("row").size() );

      HashSet alertsDatabaseIds = new HashSet();

      Iterator rowItr = rowset.getChildren( "row" ).iterator();

      while ( rowItr.hasNext() )
      {
        Element row = (Element)rowItr.next();
        Attribute attr= row.getAttribute("rownum");
        PssOracleFpLoggers.mainLogger.finer( "Found rownum " + attr.getValue() );

        String machineName = row.getChild("machine-name").getText();
        String instanceName = row.getChild("instance-name").getText();

        if ( machineName == null || instanceName == null )
        {
          //Should never happen!
          throw new PssInspectRunTimeException("FpFileManage:checkAlertsFilesThreshold"
            + " invalid query result - <machine-name> and/or <instance-name> elements not found!");
        }

        PssOracleFpLoggers.mainLogger.finer( "machineName=" + machineName + ","
          + "instanceName=" + instanceName);

        // Machine and instance names are folded into the same database id format as host and sid,
        // so SharedUtilities.getSidName and getHostName can split the id back into its parts.
        alertsDatabaseIds.add( SharedUtilities.getDatabaseId( machineName, instanceName ) );
      }

      //Now add any additional alerts instances as specified in the
      //helper config file
      alertsDatabaseIds.addAll( PssHelperFileParams.alertsInstances );

      PssOracleFpLoggers.mainLogger.fine( "alertsDatabaseIds=" + alertsDatabaseIds );

      Iterator alertsDatabaseIdsItr = alertsDatabaseIds.iterator();

      String instanceName = null;
      String machineName = null;

      //Iterate and check the files threshold of each alerts
      while ( alertsDatabaseIdsItr.hasNext() )
      {
        String databaseId = (String)alertsDatabaseIdsItr.next();

        instanceName = SharedUtilities.getSidName( databaseId );

        machineName = SharedUtilities.getHostName( databaseId );

        GlobalParams globalParams =
          GlobalParamsMgr.getParams( machineName, instanceName );

        int TIME_SLICE_STEP_LENGTH =
          Integer.parseInt( globalParams.getParam( "collector.time-slice-length" ) ) * 60;

        // The keep-count has its own parameter, separate from the Insight one, and also defaults
        // to 4.
        int SAVE_LAST_TIME_SLICES =
          Integer.parseInt( globalParams.getParam("collector.alerts-keep-last-timeslices",
                                               Integer.toString( InspectConstants.DEFAULT_ALERTS_KEEP_LAST_TIMESLICES ) ) );

        //Read the server prepare files encoding
        String charSet = globalParams.getParam( "nls-charset" );
        // The encoding depends on the server's nls-charset and is used to read the alerts prepared
        // file names or contents for this instance.
        String encoding = PssLanguageEncoding.getPrepareEncoding(
                                               "oracle",
                                               charSet );
        PssOracleFpLoggers.mainLogger.fine( "Using encoding " + encoding );

        // Same cutoff rule as the Insight check: files older than start minus (kept + 1) slices
        // are removed.
        Timestamp currentTimeStamp = new Timestamp( (currentThreadStartTimeSec
           - ( (SAVE_LAST_TIME_SLICES + 1) * TIME_SLICE_STEP_LENGTH) ) * 1000 );

        PssOracleFpLoggers.mainLogger.fine( "Will delete files older than "
          + PsDateFormat.formatGMT( currentTimeStamp ) + " GMT " );

        //Get the #product-PF# files of the current machineName/instanceName
        List alertsPrepareFilesSet = PrepareFile.getPreparedFilesList( machineName,
                                                                       instanceName,
                                                                       "alerts_",
                                                                       true,
                                                                       true,
                                                                       false,
                                                                       false,
                                                                       encoding );
        // The list is assumed non-null here; a null list throws and fails the whole check.
        if ( alertsPrepareFilesSet.size() > 0 )
        {
          PssOracleFpLoggers.mainLogger.fine("About to check for old #product-PF#"
            + " prepared files");

          //Iterate the prepare files of the instance
          Iterator fileItr = alertsPrepareFilesSet.iterator();

          while ( fileItr.hasNext() )
          {
            PrepareFile alertsFile = (PrepareFile)fileItr.next();

            // Strictly before: a file stamped exactly at the cutoff is kept.
            if ( alertsFile.getTimeStamp().before( currentTimeStamp ) )
            {
              PssOracleFpLoggers.mainLogger.fine( "File " + alertsFile.getFullFileName()
                  + " will be deleted!" );

              alertsFile.deleteFile();
            }
            else
            {
              PssOracleFpLoggers.mainLogger.fine( "skipping new file"
                  + " alertsFile=" + alertsFile.getFullFileName() );
            }

          }
        }
      }
    }
    catch ( Throwable t )
    {
      SharedUtilities.reportUnexpectedException( PssOracleFpLoggers.mainLogger, t );

      PssOracleFpLoggers.mainLogger.fine( "Cannot get list of #product-OR# instances sampled by"
        + " #product-PF#, no files wil be deleted!", t );

      runOK = false;
    }

    PssOracleFpLoggers.mainLogger.fine( "Ended" );
  }

} //End of class FpFileManage
