/*
 * Reads and writes per-cluster monitoring switches kept in the registry under
 * /registry/clusters/j2ee/<cluster>/. Exception and leak monitoring are on when an entry naming
 * ExceptionSeeker.xml or LeakSeeker.xml appears in the cluster's instrumenter config list.
 * Statistics collection is the "enabled" attribute of the measurements element. Sending context to
 * the database is a registry value, kept in step with an OracleJdbc_AOP.xml list entry.
 * initStatuses loads the four flags into the fields, callers change them through the setters, and
 * setStatuses compares each flag with the registry and writes it back; entries change only where
 * they differ, but the measurements tree is always rewritten.
 */
package com.sydalia.tpm.expert.j2ee.settings;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.tpm.shared.FpLogger;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class MonitorConfigurationStatus {

    private boolean isMonitorException = false;
    private boolean isCollectStatistic = false;
    private boolean isMonitorLeaks = false;
    /**
     * Unlike the other three flags, this one defaults to true until initStatuses loads the stored
     * value.
     */
    private boolean isSendContextToDatabase = true;

    private static final String J2EE_REGISTRY_PSTH = "/registry/clusters/j2ee/";
    public static final String  INSTRUMENTERCONFIGlIST_FILENAME = "InstrumenterConfigList";
    public static final String  EXCEPTIONSEEKER_FILENAME = "ExceptionSeeker.xml";
    public static final String  LEAKSEEKER_FILENAME = "LeakSeeker.xml";
    public static final String  SURVEY_FILENAME = "Survey.xml";
    public static final String  SURVEY_CONDITIONAL_FILENAME = "SurveyConditional.xml ";
    public static final String  OVER_INSTRUMENTATION_PROTECTION_FILENAME = "OverInstrumentationProtection.xml";
    public static final String  SEND_CONTEXT_TO_DATABASE_REGISTRY_PATH = "collector/agent-config/sendContextToDatabase";
    public static final String  SEND_CONTEXT_TO_DATABASE_FILENAME = "OracleJdbc_AOP.xml";

    /**
     * Exercises only the in-memory flags: it prints the defaults, flips two setters and prints
     * again, without touching the registry.
     */
    public static void main(String[] args) {
        MonitorConfigurationStatus monitorConfigurationStatus = new MonitorConfigurationStatus();

        System.out.println(monitorConfigurationStatus.isCollectStatistic());
        System.out.println(monitorConfigurationStatus.isMonitorException());
        System.out.println(monitorConfigurationStatus.isMonitorLeaks());
        System.out.println(monitorConfigurationStatus.isSendContextToDatabase());

        monitorConfigurationStatus.setCollectStatistic(false);
        monitorConfigurationStatus.setMonitorException(true);

        System.out.println(monitorConfigurationStatus.isCollectStatistic());
        System.out.println(monitorConfigurationStatus.isMonitorException());
        System.out.println(monitorConfigurationStatus.isMonitorLeaks());
        System.out.println(monitorConfigurationStatus.isSendContextToDatabase());


    }

    /**
     * The fields are assigned one at a time, so if a later lookup throws, the earlier flags
     * already hold registry values while the rest keep their previous values.
     */
    public void initStatuses(String cluster) throws Exception
    {
        setMonitorException(getInstrumentStatus(cluster,EXCEPTIONSEEKER_FILENAME));
        setMonitorLeaks(getInstrumentStatus(cluster,LEAKSEEKER_FILENAME));
        setCollectStatistic(getStatisticStatus(cluster));
        setSendContextToDatabase(getSendContextToDatabase(cluster));

    }

    /**
     * Each step re-reads the registry state before writing. The send-context step runs last, and
     * registry errors inside it are swallowed rather than rethrown.
     */
    public void setStatuses(String cluster) throws Exception
    {
        try
        {
            setInstrumentStatus(cluster,EXCEPTIONSEEKER_FILENAME,isMonitorException());
            setInstrumentStatus(cluster,LEAKSEEKER_FILENAME,isMonitorLeaks());
            setStatisticStatus(cluster,isCollectStatistic());
            setSendContextToDatabaseStatus(cluster);
        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("-1","Set statuses faild", null,e);
            throw new Exception("Set statuses faild",e);
        }
    }

    public void setSendContextToDatabaseStatus(String cluster) throws Exception
    {
        try
        {
            String clusterSendContextToDatabase = J2EE_REGISTRY_PSTH+cluster+"/"
            +SEND_CONTEXT_TO_DATABASE_REGISTRY_PATH;
            String regValue =  QuickRegistry.getValue(clusterSendContextToDatabase);

            // The stored text is compared with "true" or "false" from String.valueOf. For example,
            // stored "true" with the field false gives a mismatch, so the value is set to false
            // and the OracleJdbc_AOP.xml entry is removed. If the value already matches, the list
            // entry is not checked at all.
            if(! regValue.equals(String.valueOf(isSendContextToDatabase)))
            {
                QuickRegistry.setValue(clusterSendContextToDatabase, isSendContextToDatabase);
                setInstrumentStatus(cluster, SEND_CONTEXT_TO_DATABASE_FILENAME, isSendContextToDatabase);
            }
        }
        catch(PssInternalException pie)
        {
            // registry errors are silently ignored
        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("7020038", "Set cluster send context to db failed", null,e);
            throw new Exception("Set cluster send context to db failed",e);
        }
    }

    public boolean getSendContextToDatabase(String cluster) throws Exception
    {
        try
        {
            String clusterSendContextToDatabase = J2EE_REGISTRY_PSTH+cluster+"/"
            + SEND_CONTEXT_TO_DATABASE_REGISTRY_PATH;
            String regValue =  QuickRegistry.getValue(clusterSendContextToDatabase);

            // Only the exact text "true" counts as on; "TRUE" or " true" return false, as does a
            // registry PssInternalException.
            if(! regValue.equals("true"))
            {
                return false;
            }
        }
        catch(PssInternalException pie)
        {
            return false;
        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("7020039", "Get cluster send context to db failed", null,e);
            throw new Exception("Get cluster send context to db failed",e);
        }
        return true;
    }


    /**
     * Get the instrument status
     * @param cluster
     * @param xmlFileName
     * @return
     * @throws java.lang.Exception
     */
    boolean getInstrumentStatus(String cluster , String xmlFileName) throws Exception
    {
        try
        {
            // The config list is fetched as a tree and must contain an instrumenter-config-list
            // child; if it is missing, the null result makes the next call throw, which is logged
            // and rethrown.
            Element rootElement =  QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+
                                    INSTRUMENTERCONFIGlIST_FILENAME);
            rootElement =  rootElement.getChild("instrumenter-config-list");

            List<Element> instrumentationList = rootElement.getChildren();
            Iterator<Element> xmlDataListIterator = instrumentationList.iterator();

            while (xmlDataListIterator.hasNext())
            {
                Element configFile = xmlDataListIterator.next();
                String value = configFile.getText();

                // Substring match against each direct child's text, e.g. an entry
                // "conf/ExceptionSeeker.xml" matches "ExceptionSeeker.xml"; the first hit returns
                // true.
                if (value.contains(xmlFileName.trim()))
                {
                    return true;
                }

            }
            return false;
        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("7020025", "Get instrumentation status faild", null,e);
            throw new Exception("Get statistic status faild",e);
        }
    }

    /**
     * Set the instrument status
     * @param cluster
     * @param xmlFileName
     * @param isInstrumentationExist
     * @throws java.lang.Exception
     */
    private void  setInstrumentStatus(String cluster, String xmlFileName,boolean isInstrumentationExist) throws Exception
    {
        try
        {
            // Reading the current state first means an entry is added only when absent and removed
            // only when present, so repeated calls with the same flag never add a duplicate.
            boolean currentStatus =  getInstrumentStatus(cluster, xmlFileName);

            if(currentStatus != isInstrumentationExist)
            {
                if (isInstrumentationExist)
                {
                    addXmlSingleValueToInstrumenterConfigListFile(cluster,"instrumenter-config-list",xmlFileName);
                }
                else if (!isInstrumentationExist)
                {
                    DeleteSingleValueFromInstrumenterConfigListFile(cluster,"instrumenter-config-list",xmlFileName);
                }
            }
        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("7020026", "Set instrumentation status faild", null,e);
            throw new Exception("Set statistic status faild",e);
        }
    }


    private boolean getStatisticStatus(String cluster) throws Exception
    {
        try {
            Element rootElement =  QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+"measurements");
            rootElement =  rootElement.getChild("measurements");

            // Any value other than exact "true" means off; a missing measurements child or enabled
            // attribute throws, and the error is logged and rethrown.
            if(!rootElement.getAttribute("enabled").getValue().equals("true"))
            {
                return false;
            }
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020027", "Get statistics status faild", null,e);
            throw new Exception("Get statistics status faild",e);
        }

        return true;
    }

    private void setStatisticStatus(String cluster, boolean isCollectStatistic) throws Exception
    {
        try
        {
            // The status is read through a separate fetch of the tree; the tree fetched on the
            // next line is the one edited and written back.
            boolean StatisticStatus = getStatisticStatus(cluster);
            Element rootElement =  QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+"measurements");
            Element measurementsElement = rootElement.getChild("measurements");

            if(StatisticStatus != isCollectStatistic)
            {
                if(isCollectStatistic)
                {
                    measurementsElement.setAttribute("enabled", "true");
                }
                else if(!isCollectStatistic)
                {
                    measurementsElement.setAttribute("enabled", "false");
                }
            }
            // The tree is written back even when the flag already matched, so an unchanged
            // measurements element is still rewritten.
            QuickRegistry.setTree(J2EE_REGISTRY_PSTH+cluster, rootElement);

        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("7020028", "Get instrumentation status faild", null,e);
            throw new Exception("Set statistics status faild",e);
        }
    }

    /**
     * Will return true if no child entry contains the given file name, otherwise return false
     * @param rootElement
     * @param xmlFileName
     * @return
     * @throws java.lang.Exception
     */
    public boolean isCollectorProductionStatus(Element rootElement,String xmlFileName) throws Exception
    {
        try
        {

            // Only direct children are checked, using the same trimmed-substring rule as
            // getInstrumentStatus but with the result inverted.
            List<Element> instrumentationList = rootElement.getChildren();
            Iterator<Element> xmlDataListIterator = instrumentationList.iterator();

            while (xmlDataListIterator.hasNext())
            {
                Element configFile = xmlDataListIterator.next();
                String value = configFile.getText();

                if (value.contains(xmlFileName.trim()))
                {
                    return false;
                }
            }
            return true;
        }
        catch (Exception e)
        {
            FpLogger.getLogger().severe("7020029", "Get collector production status faild", null,e);
            throw new Exception("Get collector production status faild",e);
        }
    }

    /**
     * Return true if the survey instrumentation is not in the config list
     * @param cluster
     * @return
     * @throws java.lang.Exception
     */
    public boolean isClusterProductionStatus(String cluster) throws Exception
    {
        try
        {
            // Production means the Survey.xml entry is absent from the cluster's config list.
            return !getInstrumentStatus(cluster,SURVEY_FILENAME);
        }
        catch(Exception e)
        {
            FpLogger.getLogger().severe("7020030", "Get cluster production status faild", null,e);
            throw new Exception("Get cluster production status faild",e);
        }
    }

    /**
     *  Method to add a single xml value to the instrumentation XML files
     * -- do not use it if the xml has more than one value !!!!
     * @param cluster
     * @param xmlPath
     * @param value
     * @throws Exception
     */
    private static void addXmlSingleValueToInstrumenterConfigListFile(String cluster,
            String xmlPath, String value) throws Exception
    {
        Element rootElement = null;
        Element editElement = null;
        Document document = null;
        Element root = null;
        // The value is wrapped as a single <config-file> element; text containing markup
        // characters breaks the parse, and that error is logged and rethrown.
        value = "<config-file>"+ value+"</config-file>";

        try
        {
            // Each "/"-separated segment descends one child level from the fetched root;
            // "instrumenter-config-list" takes a single step. An unknown segment yields null and
            // the next step throws.
            String[] splitPath = xmlPath.split("/");
            rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+
                                    INSTRUMENTERCONFIGlIST_FILENAME);
            editElement = rootElement;

            for (int i = 0; i < splitPath.length; i++)
            {
                editElement = editElement.getChild(splitPath[i]);
            }

            // The wrapped text is parsed into a one-element document; getBytes uses the platform
            // default charset.
            document = new SAXBuilder().build(
                                    new ByteArrayInputStream( value.getBytes()));

            root = document.getRootElement();

            // JDOM lets an element have only one parent, so the parsed root is detached from its
            // document before it is appended to the list.
            editElement.addContent(root.detach());

            // The whole fetched tree, with the new entry added, is written back under the cluster
            // path.
            QuickRegistry.setTree(J2EE_REGISTRY_PSTH+cluster, rootElement);
        }
        catch (Exception e)
        {
            FpLogger.getLogger().severe("-1", "[addXmlDataToInstrumenterConfigListFile] Error detected during add elements to the registry",null, e);
            throw e;
        }

    }

    /**
     * Walks xmlPath the same way as the add method, then removes from the target element every
     * child whose trimmed text contains value, not just the first match, and writes the tree back.
     */
    public static void DeleteSingleValueFromInstrumenterConfigListFile(String cluster,
            String xmlPath, String value) throws Exception
    {
        Element rootElement = null;
        Element editElement = null;

        try
        {
            String[] splitPath = xmlPath.split("/");
            rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+
                                    INSTRUMENTERCONFIGlIST_FILENAME);
            editElement = rootElement;

            for (int i = 0; i < splitPath.length; i++)
            {
                editElement = editElement.getChild(splitPath[i]);
            }

            List<Element> listElem = editElement.getChildren();
            Iterator<Element> listOfClassElem = listElem.iterator();

            while(listOfClassElem.hasNext())
            {
                Element rowElement = listOfClassElem.next();

                if(rowElement.getValue().trim().contains(value))
                {
                    // Removing through the iterator edits JDOM's live child list, so the removal
                    // shows in rootElement without a separate write to the list.
                    listOfClassElem.remove();
                }
            }
            QuickRegistry.setTree(J2EE_REGISTRY_PSTH+cluster, rootElement);
        }
        catch (Exception e)
        {
            FpLogger.getLogger().severe("-1", "[DeleteXmlDataFromInstrumenterConfigListFile] Error detected during delete elements from registry",null, e);
            throw e;
        }


    }

    /**
     * Method to get the xml value for example :
     *  "<xml-file-name>ExceptionSeeker.xml</xml-file-name>"
     *  will be returned "ExceptionSeeker.xml" as the return value 
     * @param xmlData
     * @return
     * @throws java.lang.Exception
     */
    public static String getXmlValue(String xmlData) throws Exception
    {
        try
        {
            // Parses the given XML fragment and returns the concatenated text of its root element,
            // trimmed.
            SAXBuilder builder = new SAXBuilder();
            // external entities are not resolved
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = builder.build(new ByteArrayInputStream(
                                    xmlData.getBytes()));
            Element rootForDelete = document.getRootElement();

            // getValue joins the text of all descendants, so nested markup is flattened into one
            // string.
            return rootForDelete.getValue().trim();
        }
        catch (Exception e)
        {
            // Any parse failure is rethrown as a plain Exception that carries only the original's
            // toString text, not its cause or stack trace.
            throw new Exception(e.toString());
        }
    }

    public boolean isMonitorException() {
        return isMonitorException;
    }

    public void setMonitorException(boolean isMonitorException) {
        this.isMonitorException = isMonitorException;
    }

    public boolean isCollectStatistic() {
        return isCollectStatistic;
    }

    public void setCollectStatistic(boolean isCollectStatistic) {
        this.isCollectStatistic = isCollectStatistic;
    }

    public boolean isMonitorLeaks() {
        return isMonitorLeaks;
    }
    public void setMonitorLeaks(boolean isMonitorLeaks) {
        this.isMonitorLeaks = isMonitorLeaks;
    }
    public boolean isSendContextToDatabase()
    {
        return isSendContextToDatabase;
    }
    public void setSendContextToDatabase(boolean sendContextToDatabase)
    {
        this.isSendContextToDatabase = sendContextToDatabase;
    }
}
