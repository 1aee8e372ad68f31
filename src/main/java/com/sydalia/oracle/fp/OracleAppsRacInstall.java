package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Server class used to add an "i4o rac" database instance to an Inspect "insight name"
 * in the registry and then refresh the focal point.
 * <p>
 * The following parameters are read from the input stream, one "name value" pair per line:
 * <p>
 *     i4o-db-instance - the database instance to be added to the Inspect "insight name"
 * <p>
 *     insight-fs-name - the filesystem name that was assigned to the Inspect "i4o name"
 * <p>
 *     insight-oa-instance - the Inspect "i4o" name that maintains the "i4o-db-instances"
 *                      list
 * <p>
 * If the rac instance is already part of the "rac instance list" in the registry,
 * the list is left unchanged.
 */
public final class OracleAppsRacInstall implements ServerClassInterface
{
    //Holds insight-oa instances that are i4o rac environments
    public static final HashSet insightOaInstances = new HashSet();

    private static final String allInstancesPreDefQueryName = "get-all-active-instances";
    private static final String pathSep = System.getProperty("file.separator");
    private static final String I4O_DB_INSTANCE = "i4o-db-instance";
    private static final String INSIGHT_FS_NAME = "insight-fs-name";
    private static final String INSIGHT_OA_INSTANCE = "insight-oa-instance";

    private static final String OR_UPDATE_FOCALPOINT_MSG_CODE = "or-update-focalpoint";

    private String i4oDbInstance = "";
    private String insightFsName = "";
    private String insightOaInstance = "";

    /**
     * clears cache
     */
    private static void clearCache()
    {
        insightOaInstances.clear();
    }

    /**
     * returns insightOaInstances hash set
     * @return insightOaInstances
     */
    public static HashSet getInsightOaInstancesHashSet()
    {
        return insightOaInstances;
    }

    /**
     * Gets the insight-oa rac installed attribute from registry
     * @param hostName - insight-oa host
     * @param oracleSid - insight-oa oracle sid
     * @return true if rac is installed, false otherwise
     */
    private static boolean getInsightOaRacInstallFromRegistry(String hostName, String oracleSid)
    {
        boolean isInstalled = false;
        try
        {
            RegistryRequestBuilder registry = new RegistryRequestBuilder(0);

            String regPath = "/registry/products/indepth-oracle" +
                                 "/hosts/" + hostName + "/oracle/" + oracleSid;

            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Getting from registry branch "+regPath);
            registry.addGet(0, regPath);

            // The property key is the last path segment plus the rest of the path with dots, so
            // the sid prefixes the key here.
            Properties response = XmlUtilities.getPropertiesResponse(registry.sendRequestToFocal().getResponse(0));
            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("response="+response);

            String isInstalledStr =
                response.getProperty(oracleSid +
                                     ".interpoint.oracle-applications.is-insight-oa-installed");

            // Only the exact string "1" counts as installed; a missing key, "0" or any other text
            // leaves the result false.
            if (isInstalledStr!=null && isInstalledStr.equals("1"))
            {
                isInstalled=true;
            }
        }
        catch (PssInternalException re)
        {
            //log warning and continue
            PssOracleFpLoggers.mainLogger.warning("5000960", null, new Object[]{"Collector registry"}, re);
        }

        return isInstalled;
    }

    /**
     * Loads the insightOaInstances HashSet from registry
     */
    public static void loadInsightOaInstancesFromRegistry()
    {
        // The set is emptied before the query runs, so if the query or a row fails, callers see a
        // partial or empty set rather than stale entries.
        clearCache();

        //run query to get all active instances
        Document allInstancesDoc =
            PssORIsDatabaseParams.execPredefinedQuery(allInstancesPreDefQueryName, null);

        String docStr = XmlUtilities.getFormattedDocString(allInstancesDoc);
        PssOracleFpLoggers.mainLogger.fine("-1",
                                            "Instances List = " + docStr,
                                            null);



        PssPwRowsetProcessor rowsetProc =
            new PssPwRowsetProcessor(allInstancesDoc);

        //get rowset
        Element rowsetElement = rowsetProc.getRowsetResult();

        Iterator rowsItr = rowsetElement.getChildren("row").iterator();

        while (rowsItr.hasNext())
        {
            Element rowElement = (Element)rowsItr.next();

            //read host name and sid
            //if either is missing
            //write warning to log file
            Attribute rowAttr = rowElement.getAttribute("rownum");
            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Found rownum "+rowAttr.getValue());

            String newHost = rowElement.getChildText("machine-name");
            String newSid  = rowElement.getChildText("instance-name");

            // A missing host or sid on one row stops the whole load with a warning, so rows after
            // it are never checked and their instances stay out of the set.
            if (newHost==null || newSid==null)
            {
                PssOracleFpLoggers.mainLogger.warning("5001123", null, null);
                return;
            }
            else
            {
                if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.finer("newHost="+newHost+", newSid="+newSid);

                //read from registry is oa rac installed
                boolean isInsightOaInstalled = getInsightOaRacInstallFromRegistry(newHost, newSid);
                if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.finer("isInsightOaInstalled="+isInsightOaInstalled);

                //add to set if insight oa is installed
                if (isInsightOaInstalled) insightOaInstances.add(SharedUtilities.getDatabaseId(newHost, newSid));
            }
        }

        if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("insightOaInstances="+insightOaInstances);
    }

    /**
     * returns true if insight oa has rac installed on this instance
     * @param hostName - insight oa host name
     * @param oracleSid - insight oa oracle sid
     * @return true if rac is installed on insight oa, false otherwise
     */
    public static boolean getInsightOaRacInstalled(String hostName, String oracleSid)
    {
       // This reads only the cached set and never the registry, so it reports false until
       // loadInsightOaInstancesFromRegistry has run.
       if (insightOaInstances.contains(SharedUtilities.getDatabaseId(hostName, oracleSid)))
       {
           return true;
       }
       return false;
    }

    /** Run server class function
     * @param data Server data interface
     * @throws Exception
     */
    public void serverClassFunction(ServerClassDataInterface data)
      throws Exception
    {
        PssOracleFpLoggers.mainLogger.config("-1", "OracleAppsRacInstall got request", null);
        SharedUtilities.debugPrintln("OracleAppsRacInstall:serverClassFunction - starting.");

        InputStream inpStream = data.getInputStream();
        OutputStream outStream = data.getOutputStream();

        // Everything written here is sent only by the flush at the end, so progress lines reach
        // the caller together, after all steps finish or fail.
        PrintWriter printWriter = new PrintWriter(outStream);

        printWriter.println("+0 100 XX START Starting to update I3 registry and I4O FP");

        boolean success = false;
        // The order matters: parameters must be read before the registry paths can be built, and
        // the focal point is refreshed only after the registry writes succeed.
        try
        {
            readInputParams(inpStream);
            setInsightOaRacInstallInRegistry();
            refreshFocalPoint();
            success = true;
        }
        catch (Throwable t)
        {
            printWriter.println("+100 100 FAIL Failed to update registry, check I4O FP log file.");
            printWriter.println("+ FAIL");
            PssOracleFpLoggers.mainLogger.severe("5000953",
                                                 null,
                                                 new Object[]{t.getMessage()},
                                                 t);
        }

        // The END line is written only when all three steps completed, so the caller sees either
        // END or FAIL, never both.
        if (success)
        {
            printWriter.println("+100 100 END Finished updating registry and FP's");
        }
        printWriter.flush();

        SharedUtilities.debugPrintln("OracleAppsRacInstall:serverClassFunction - finished.");
        PssOracleFpLoggers.mainLogger.config("-1", "OracleAppsRacInstall end request", null);
    }

    /**
     * Reads the input parameters from input stream
     * @param inpStream - input stream
     */
    private void readInputParams(InputStream inpStream)
    {
        if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Starting to read input stream");
        BufferedReader reader = new BufferedReader(new InputStreamReader(inpStream));
        String inpLine = null;

        try
        {
            do
            {
                inpLine = reader.readLine();
                if (inpLine != null)
                {
                    // Each line must split into exactly two space-separated tokens, so values
                    // cannot contain spaces and an empty line is rejected as well.
                    StringTokenizer tokens = new StringTokenizer(inpLine, " ");
                    if (tokens.countTokens() != 2)
                    {
                        throw new PssInspectRunTimeException("OracleAppsRacInstall:readInputParams - Cannot read parameters from input stream, inpLine="+inpLine);
                    }
                    String paramName  = tokens.nextToken();
                    String paramValue = tokens.nextToken();

                    if (paramName.equals(I4O_DB_INSTANCE))
                    {
                        i4oDbInstance= paramValue;
                    }
                    else
                    {
                        if (paramName.equals(INSIGHT_FS_NAME))
                        {
                            insightFsName = paramValue;
                        }
                        else
                        {
                            // A repeated parameter name is not an error; the last value read wins.
                            if (paramName.equals(INSIGHT_OA_INSTANCE))
                            {
                                insightOaInstance = paramValue;
                            }
                            else
                            {
                                throw new PssInspectRunTimeException("OracleAppsRacInstall:readInputParams - Cannot read parameters from input stream, inpLine="+inpLine);
                            }
                        }
                    }
                }
            }
            while (inpLine != null);
        }
        catch (java.io.IOException ioe)
        {
            throw new PssInspectRunTimeException("OracleAppsRacInstall:readInputParams - Failed to read input stream", ioe);
        }

        // Each field starts as an empty string, so an empty field here means that parameter never
        // appeared in the input.
        if (i4oDbInstance.equals("") || insightFsName.equals("") || insightOaInstance.equals(""))
        {
            throw new PssInspectRunTimeException("OracleAppsRacInstall:readInputParams - Not all parameters were read from input stream!");
        }

        //Log the received parameters
        PssOracleFpLoggers.mainLogger.config("-1", "Preparing to update #product-OR# and #product-IS# registry for parameters i4oDbInstance="+i4oDbInstance+", insightFsName="+insightFsName+", insightOaInstance="+insightOaInstance, null);
        SharedUtilities.debugPrintln("OracleAppsRacInstall:readInputParams - Preparing to update #product-OR# and #product-IS# registry for parameters i4oDbInstance="+i4oDbInstance+", insightFsName="+insightFsName+", insightOaInstance="+insightOaInstance);
    }

    /**
     * This method sets the rac install flag of the i4o-db-instance in the registry,
     * then checks whether the given i4o-db-instance is already in the
     * Insight rac instances list. if not adds it to the list
     * and updates the registry
     *
     */
    private void setInsightOaRacInstallInRegistry()
    {
        try
        {
            //get the first set of parameters that are required for creating the registry path
            String sidName  = SharedUtilities.getSidName(i4oDbInstance);
            String hostName = SharedUtilities.getHostName(i4oDbInstance);

            RegistryRequestBuilder registry = new RegistryRequestBuilder(0);

            //Set instance rac install flag in registry
            String regPath0 = "/registry/products/indepth-oracle" +
                             "/hosts/" + hostName + "/oracle/" + sidName +
                             "/interpoint/oracle-applications/is-insight-oa-installed";

            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Setting registry branch "+regPath0);
            // The installed flag is set before the list is checked, so it is written even when the
            // instance is already in the list and the method returns early.
            registry.addSet(0, regPath0, "1");

            Element response0 = registry.sendRequestToFocal().getResponse(0);
            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("response0="+XmlUtilities.getFormattedElementString(response0));

            String regPath1 = "/registry/instances/oa/" + insightFsName + "/" + insightOaInstance;

            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Getting registry branch "+regPath1);
            // The builder is reused, and each request uses a new index (0, 1, 2), so its response
            // is read back with getResponse using the same index.
            registry.addGet(1, regPath1);

            Properties response1 = XmlUtilities.getPropertiesResponse(registry.sendRequestToFocal().getResponse(1));
            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("response1="+response1);

            String insightOaRacInstances = response1.getProperty(insightOaInstance+".oa_rac_instances");

            StringBuffer insightOaRacInstancesUpdated = new StringBuffer();

            if (insightOaRacInstances!=null)
            {
                // This compares whole items of the comma-separated list, so only an exact id
                // is treated as already present.
                if (("," + insightOaRacInstances + ",").indexOf("," + i4oDbInstance + ",")>=0)
                {
                    if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Instance "+i4oDbInstance+" already present in Insight registry "+insightOaRacInstances);
                    return;
                }
                // Example: existing "a,b" plus the new id "c" becomes "a,b,c"; when there is no
                // existing list, the value is just "c".
                insightOaRacInstancesUpdated.append(insightOaRacInstances);
                insightOaRacInstancesUpdated.append(",");
            }
            insightOaRacInstancesUpdated.append(i4oDbInstance);

            String regPath2 = "/registry/instances/oa/" + insightFsName + "/" + insightOaInstance + "/" + "oa_rac_instances";
            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Setting registry branch "+regPath2+" to "+insightOaRacInstancesUpdated);
            registry.addSet(2, regPath2, insightOaRacInstancesUpdated.toString());

            Element response2 = registry.sendRequestToFocal().getResponse(2);
            if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("response2="+XmlUtilities.getFormattedElementString(response2));
        }
        catch (PssInternalException re)
        {
            PssOracleFpLoggers.mainLogger.log(Level.FINE,
                                             "5000960",
                                             null,
                                             new Object[]{"Collector registry"}, re);
            // The registry failure is logged at FINE only, and the rethrown exception does not
            // carry it as its cause.
            throw new PssInspectRunTimeException(PssOracleFpLoggers.mainLogger.getMSGTranslation("-1", "OracleAppsRacInstall:setInsightOaRacInstallInRegistry - Failed to read/update #product-IN# #installation-FP# registry",
                                                                                                    null));
        }
    }


    /**
     * Refresh the focal point for i4o
     */
    private void refreshFocalPoint()
    {
        try
        {
          //Prepare the stream for the request parameters
          ByteArrayOutputStream dynamicOs = new ByteArrayOutputStream();
          OutputStreamWriter updateOs    = new OutputStreamWriter(dynamicOs);
          BufferedWriter writer   = new   BufferedWriter(updateOs);
          //Write parameters to the stream
          if (PssOracleFpLoggers.mainLogFine) PssOracleFpLoggers.mainLogger.fine("Writing params to "+OR_UPDATE_FOCALPOINT_MSG_CODE);
          // The focal point server class reads the same "name value" line format; REFRESH_ALL asks
          // it to refresh every instance.
          writer.write("instance-id REFRESH_ALL\n");

          // Both writers must be flushed before toByteArray, or buffered text would be left out of
          // the request.
          writer.flush();
          updateOs.flush();
          //Get a packaged data object with the new data
          ClientData clientData = new ClientData(
              new ByteArrayInputStream(dynamicOs.toByteArray()));
          //Send to the update-fp server class
          ClientRequestor requestor = new ClientRequestor(OR_UPDATE_FOCALPOINT_MSG_CODE,
              "/product_n_code/OR/FP");
          requestor.sendAndReceive(clientData);
        }
        catch (IOException ioe)
        {
          throw new PssInspectRunTimeException("OracleAppsRacInstall:refreshFocalPoint - I/O error occured while updating focalpoint", ioe);
        }
        catch (PssInternalException e)
        {
            throw new PssInspectRunTimeException("OracleAppsRacInstall:refreshFocalPoint - I/O error occured while updating focalpoint", e);
        }
    }
}
