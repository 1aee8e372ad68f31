package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssLanguageEncoding;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/*******************************************************************************
*
*  CLASS : FpHarvesterUtil
*
*  SYNOPSIS
*
*  HelperMain uses this interface to get all the data of the different servers.
*
******************************************************************************/
final class FpHarvesterUtil implements ServersProducerInterface
{
//-----------------------------------------------------------------------------
//                               Constants
//-----------------------------------------------------------------------------
  public static final String fpHarvesterMessageCode = "or-fp-harvester";

  /**
   * The query must return a rowset of rows with machine-name, instance-name and server-port
   * children.
   */
  private static final String allInstancesPreDefQueryName = "get-all-active-instances";

  private static final String fpHarvesterRegistryPath =
    "/registry/products/indepth-oracle/focalpoint/harvester";

  private static final String pathSep = System.getProperty( "file.separator" );

//-----------------------------------------------------------------------------
//                          ServersProducerInterface Methods
//-----------------------------------------------------------------------------

  /**
   * getHarvesterI3RegistryPath() - Returns the registry path for the the harvester registry values
   *
   * @return String - Path of the harvester registry value
   */
  public String getHarvesterI3RegistryPath()
  {
    return fpHarvesterRegistryPath;
  }

  /**
   * getCommMsg() - Returns the Communication Message
   *
   * @return String - Communication Message of HarvesterUtil
   */
  public String getCommMsg()
  {
    return fpHarvesterMessageCode;
  }

  /**
   * getCashingPath() - Returns all the path that the Helper
   * must store in its cashing.
   *
   * @return String - List of the path that should be stored in the Helper
   *                  cashing
   */
  public String getCashingPath()
  {
    //Return the FP root dir
    return FpMain.getFpRelativeRootDir();
  }

  /**
   * getServersProperties() - Returns all the properties of the servers that should be
   * communicated
   *
   * @return List - List of ServerProperties
   */
  public List getServersProperties()
  {
    ArrayList harvesterList = new ArrayList();

    //Now put all the server list in the XML list
    Document allInstancesDoc =
      PssORIsDatabaseParams.execPredefinedQuery( allInstancesPreDefQueryName,
                                                 null ); //no arguments

    // The query document is formatted only when FINE logging is on, so the formatting cost is
    // skipped otherwise.
    if ( PssOracleFpLoggers.mainLogger.isLoggerLevelEnabled( Level.FINE ) )
    {
      String docStr = XmlUtilities.getFormattedDocString( allInstancesDoc );
      PssOracleFpLoggers.mainLogger.fine( "-1", "Harvester Instances List = " + docStr, null );
    }


    PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor( allInstancesDoc );

    Element rowset = rowsetProc.getRowsetResult();

    Iterator rowItr = rowset.getChildren( "row" ).iterator();

    while ( rowItr.hasNext() )
    {
      Element row = (Element)rowItr.next();
      Attribute attr= row.getAttribute("rownum");
      PssOracleFpLoggers.mainLogger.fine( "Found rownum " + attr.getValue() );

      String newHost = row.getChild("machine-name").getText();
      String newSid = row.getChild("instance-name").getText();
      String serverPort = row.getChild("server-port").getText();

      // A missing child fails earlier, with a NullPointerException on getText(); this branch only
      // handles null text.
      if ( newHost == null || newSid == null || serverPort == null )
      {
        //Should never happen!
        throw new PssInspectRunTimeException("FpHarvesterUtil:getServersProperties - "
          + "Invalid query result, <machine-name> /<sid-name> / <server-port> "
          + "elements not found!");
      }

      PssOracleFpLoggers.mainLogger.fine( "newHost=" + newHost
          + ", newSid=" + newSid + ", serverPort=" + serverPort );

      //Hack to handle currently locked prepare files, prepare files w/o the
      //.stmap* file are not harvested as do not have all prepare files parts!
      //filter the files in the directory
      List pwFilesList =
        PrepareFile.getPreparedFilesWithoutStmapList( newHost,
                                                      newSid,
                                                      "pw_",
                                                      true,
                                                      false,
                                                      PssLanguageEncoding.getDefualtEncoding( "oracle" ) );

      PssOracleFpLoggers.mainLogger.fine( "pwFilesList=" + pwFilesList );

      //Remove all such local prepare files w/o the .stamp file as they are not
      //allowed to be sent to the Harvester
      Iterator fileItr = pwFilesList.iterator();

      while ( fileItr.hasNext() )
      {
        File pwPreapredFile = (File)fileItr.next();
        PssOracleFpLoggers.mainLogger.fine( "Removing prepare file w/o stamp file "
          + pwPreapredFile.getPath() );
        // The boolean result of delete() is ignored; a file that cannot be deleted is left in
        // place without notice.
        pwPreapredFile.delete();
      }

      //Now create the server properties and add it to the list
      ServerProperties newHarvesterServerProperties =
        new ServerProperties( newHost,
                              Integer.parseInt( serverPort ),
                              PrepareFile.getPrepareFileServerDir( newHost, newSid ),
                              PrepareFile.getPrepareFileFpRelativeDir( newHost, newSid ),
                              ".prepared".substring( 1 ),
                              ".prepared_ok".substring( 1 ),
                              2000 );

      PssOracleFpLoggers.mainLogger.fine( "Adding ServerProperties object with:"
        + " host=" + newHost
        + ", port=" + serverPort
        + PrepareFile.getPrepareFileServerDir( newHost, newSid )
        + "," + PrepareFile.getPrepareFileFpRelativeDir( newHost, newSid )
        + "," + ".prepared".substring( 1 )
        + "," + ".prepared_ok".substring( 1 )
        + "," + 2000 );

      // One entry per query row; no duplicate check is made here.
      harvesterList.add( newHarvesterServerProperties );
    }

    return harvesterList;
  }

  /**
   * stopHarvestingFromServers() - stopHarvestingFromServers method : This method should be used to stop the
   * harvesting and saving of the dump files from the servers.
   *
   * @return boolean - True if stopping was successful , False, otherwise.
   */
  public boolean stopHarvestingFromServers()
  {
    // Always reports failure; harvesting is never stopped through this method.
    return false;
  }

} //End of class FpHarvesterUtil
