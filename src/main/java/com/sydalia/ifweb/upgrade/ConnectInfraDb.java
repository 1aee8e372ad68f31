/*
 * Runs two SELECT queries through QueriesBuilder.sendRequestToFocal and turns the XML answer into
 * Java values. Both methods follow the same sequence: build and send the query, throw if no
 * document comes back, log and rethrow any error reported in the answer, treat a missing rowset
 * element as no rows, then read the row elements. getInstancesList merges several rows per
 * instance into one InstanceInfo each, while isOracleEnterpriseEdition only counts rows. The
 * logger is fetched once per object, and every use of it is guarded against null.
 */
package com.sydalia.ifweb.upgrade;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class ConnectInfraDb {
    /**
     * Taken from Main when the object is built; it may be null, hence the null check before each
     * log call.
     */
    AppLogger logger = Main.getLogger();

    /**
     * @param sServerName the name of the server to search for
     * @return the list of the web instances from the infra on a certain server
     * @throws Exception
     */
    public Vector<InstanceInfo> getInstancesList(String sServerName) throws Exception {
        // instance name -> instance info (including its cluster, if it is in one)
        HashMap<String, InstanceInfo> instanceMap = new HashMap<String, InstanceInfo>();

        MetaDataBuilder metaDataBuilder = new MetaDataBuilder(10000, 0, 30000);
        List<BindVariable> listVars = new ArrayList<BindVariable>();
        // Binds the server name, as a string, to position 1, the only '?' placeholder in the
        // query.
        listVars.add(new BindVariable(1, sServerName, "string"));

        QueriesBuilder queriesBuilder = new QueriesBuilder("pw", true);
        // Keeps undeleted instances with INCE_INTE_CODE 'WW', undeleted installations with one of
        // three INLL_INIT_CODE values, an undeleted cluster, and the machine named by the bind
        // variable. DISTINCT drops exact duplicates, but an instance with several installations
        // still yields one row per installation, which the loop below merges.
        String queryStr =
                "SELECT DISTINCT    ince.INCE_NAME INSTANCE_NAME,    ince.INCE_ID INSTANCE_ID,    inll.INLL_INIT_CODE INSTALLATION_CODE,    incl.INCL_NAME CLUSTER_NAME, " +
                        "    incl.INCL_TYPE CLUSTER_TYPE  FROM    PS_INCE_INSTANCE ince,    PS_INIC_INST_CONNECTION inic," +
                        "    PS_INLL_INSTALLATION inll,    PS_INSM_SERVER_MACHINE insm,    PS_INCL_CLUSTER incl WHERE    ince.INCE_INTE_CODE = 'WW' AND    ince.INCE_DELETED = 'F' AND" +
                        "    inll.INLL_DELETED = 'F' AND    ince.INCE_ID = inic.INIC_INCE_ID AND    inic.INIC_INLL_ID = inll.INLL_ID AND    ince.INCE_INSM_ID = insm.INSM_ID AND" +
                        "    inll.INLL_INIT_CODE IN ('WWWEB', 'WWINS', 'WWDYN') AND" +
                        "   ince.INCE_INCL_ID = incl.INCL_ID AND   incl.INCL_DELETED = 'F'  AND   insm.INSM_NAME    = ? ";

        queriesBuilder.addFreeQuery("1", queryStr, metaDataBuilder, listVars);
        Document doc = queriesBuilder.sendRequestToFocal();

        if (doc == null) {
            throw new Exception("sendRequestToFocal returned null document");
        }
        try {
            // An error found at any level of the answer is logged with the query text and the
            // whole answer, then rethrown unchanged.
            XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
        } catch (XMLAnswerException ex) {
            if (logger != null) {
                logger.severe("6551076", queryStr, XmlUtility.getDocumentAsString(doc));
            }
            throw (ex);
        }
        // With no rowset the method returns null rather than an empty Vector, so callers must
        // check for null.
        if (doc.getRootElement().getChild("rowset") == null) {
            return null; // no records found
        }
        if (logger != null && logger.isDebugLevelFine()) {
            logger.fine(XmlUtility.getDocumentAsString(doc));
        }

        /*parse resulting document and get the list of columns/data*/
        List listRows = doc.getRootElement().getChild("rowset").getChildren("row");
        // Each row must carry all five columns: a missing one makes getChild return null and
        // getText throw, and a non-numeric INSTANCE_ID makes parseInt throw NumberFormatException.
        for (int i = 0; i < listRows.size(); i++) {
            String sClusterName = null;
            boolean bIsInCluster = false;
            String sClusterType = null;
            Element elementRow = (Element) listRows.get(i);
            String sInstanceName = elementRow.getChild("INSTANCE_NAME").getText();
            int nInstanceID = Integer.parseInt(elementRow.getChild("INSTANCE_ID").getText());
            String sInstallationCode = elementRow.getChild("INSTALLATION_CODE").getText();
            sClusterType = elementRow.getChild("CLUSTER_TYPE").getText();
            // Any cluster type other than SA, compared without case, marks the instance as
            // clustered and reads the cluster name; for SA the name stays null and bIsInCluster
            // stays false.
            if ((sClusterType != null) && (!sClusterType.equalsIgnoreCase("SA"))) // "SA" means not in a cluster
            {
                sClusterName = elementRow.getChild("CLUSTER_NAME").getText();
                bIsInCluster = true;
            }

            // ID, cluster name and cluster flag come from the first row seen for an instance;
            // later rows for the same name only add installation flags.
            InstanceInfo instanceInfo = instanceMap.get(sInstanceName);
            if (null != instanceInfo) {
                // instance was already seen in a previous row: this row adds another installation
                // of the same instance, so reuse its info and put it back below
                instanceMap.remove(sInstanceName);
            } else {
                instanceInfo = new InstanceInfo();
                instanceInfo.sInstanceName = sInstanceName;
                instanceInfo.nInstanceID = nInstanceID;
                instanceInfo.sClusterName = sClusterName;
                instanceInfo.bIsInCluster = bIsInCluster;
            }

            // Flags accumulate across rows. For example, an instance seen once with the
            // server-side code and once with the static code ends with bServerSide, bClientSide
            // and bStaticInst all true. A code matching none of the three constants sets no flag.
            if (sInstallationCode.equalsIgnoreCase(Constants.INSTALLATION_CODE_SERVER_SIDE)) {
                instanceInfo.bServerSide = true;
            } else if (sInstallationCode.equalsIgnoreCase(Constants.INSTALLATION_CODE_STATIC_INST)) {
                instanceInfo.bClientSide = true;
                instanceInfo.bStaticInst = true;
            } else if (sInstallationCode.equalsIgnoreCase(Constants.INSTALLATION_CODE_DYNAMIC_INST)) {
                instanceInfo.bClientSide = true;
                instanceInfo.bDynamicInst = true;
            }
            instanceMap.put(sInstanceName, instanceInfo);
        }

        // The Vector holds one entry per distinct instance name, in HashMap iteration order, which
        // need not match the order of the rows.
        Vector<InstanceInfo> vectorInstances = new Vector<InstanceInfo>();
        vectorInstances.addAll(instanceMap.values());
        return vectorInstances;
    }

    /**
     * @return true if exactly one line of the DB version banner mentions the Enterprise edition,
     * false otherwise
     * @throws Exception
     */
    public boolean isOracleEnterpriseEdition() throws Exception {
        MetaDataBuilder metaDataBuilder = new MetaDataBuilder(10000, 0, 30000);

        QueriesBuilder queriesBuilder = new QueriesBuilder("pw", true);
        // Reads the v$version view, keeping only the banner lines that contain 'Enterprise'.
        String queryStr =
                "select banner from v$version where banner like '%Enterprise%'";

        queriesBuilder.addFreeQuery("2", queryStr, metaDataBuilder);

        Document doc = queriesBuilder.sendRequestToFocal();

        if (doc == null) {
            throw new Exception("sendRequestToFocal returned null document");
        }
        try {
            XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
        } catch (XMLAnswerException ex) {
            if (logger != null) {
                logger.severe("6551076", queryStr, XmlUtility.getDocumentAsString(doc));
            }
            throw (ex);
        }
        // A missing rowset counts as no matching banner line, so the answer is false.
        if (doc.getRootElement().getChild("rowset") == null) {
            return false; // no records found
        }
        if (logger != null && logger.isDebugLevelFine()) {
            logger.fine(XmlUtility.getDocumentAsString(doc));
        }

        /*parse resulting document and get the list of columns/data*/
        List listRows = doc.getRootElement().getChild("rowset").getChildren("row");
        // True only for exactly one matching line; zero lines, or two or more, both give false.
        return (listRows.size() == 1);
    }
}
