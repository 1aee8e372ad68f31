/*
 * Answers questions about what is installed and configured on one host by running named predefined
 * queries and reading a single cell from each XML response. getInstance keeps one object per host
 * name in a shared static table. Each object caches its answers by sid and query name, so repeated
 * calls are served from memory until clearCache drops the per-host objects. The question methods
 * all go through getIsQueryResult, which calls readIsDatabase to build and run the request and
 * getSingleColumnAndRowItem to check the response and take out its text. The static
 * execPredefinedQuery methods are a separate route that returns the raw response document with no
 * checking or caching.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssIsDatabaseParams;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public final class PssORIsDatabaseParams
{
	/**
	 * Flag-style queries answer with these strings. Most methods treat only "1" as true, while two
	 * of them treat anything other than "0" as true.
	 */
	private static final String HSQL_TRUE_VALUE = "1";
	private static final String HSQL_FALSE_VALUE = "0";

	/**
	 * Each constant serves three roles: it is the predefined query name sent in the request, the
	 * rowset id the response must carry, and part of the cache key.
	 */
	private static final String IS_SYMM_AGENT_INSTALLED_Q = "is-symmetrix-agent-installed";
	private static final String IS_INDEPTH_INSTALLED_Q = "is-indepth-installed";
	private static final String IS_SYMM_INSTALLED_Q = "is-symmetrix-installed";
	private static final String IS_PPS_INSTALLED_Q = "is-pps-installed";
	private static final String IS_RAC_Q = "is-rac";
	private static final String GET_ORACLE_INST_ID_Q = "get-oracle-instance-id";
	private static final String IS_VXPNT_INSTALLED_Q = "is-vxpoint-installed";
	private static final String IS_CROSSPNT_INSTALLED_Q = "is-crosspoint-installed";
	private static final String IS_ESS_INSTALLED_Q = "is-ess-installed";
	private static final String IS_HDS_INSTALLED_Q = "is-hds-installed";
	private static final String IS_SMT_INSTALLED_Q = "is-smartune-installed";
	private static final String IS_INRPNT_SAP_INSTALLED_Q = "is-interpoint-sap-installed";
	private static final String IS_INRPNT_J2EE_INSTALLED_Q = "is-interpoint-j2ee-installed";
	private static final String IS_INRPNT_SIEBEL_INSTALLED_Q = "is-interpoint-siebel-installed";
	private static final String GET_INRPNT_SIEBEL_PORT_Q = "get-interpoint-siebel-port";
	private static final String GET_INRPNT_SIEBEL_HOST_Q = "get-interpoint-siebel-host";
	private static final String IS_INRPNT_OA_INSTALLED_Q = "is-interpoint-oa-installed";
	private static final String GET_PSS_ROOT_DIR_Q = "precise-root-dir";
	private static final String IS_INSIGT_OR_INSTALLED_Q = "is-insight-oracle-savvy-installed";
	private static final String IS_INSIGT_OA_INSTALLED_Q = "is-insight-oa-savvy-installed";
	private static final String IS_ALERTS_INSTALLED_Q = "is-alerts-installed";
	private static final String GET_SAP_INST_Q = "get-sap-instance-name";
	private static final String GET_HOST_OS_TYPE_Q = "host-os-type";
	private static final String GET_HOST_OS_FLAVOR_Q = "host-os-flavor";
	private static final String GET_HOST_OS_VERSION_Q = "host-os-version";
	private static final String GET_HOST_TIME_DIFF_Q = "host-time-diff";
	private static final String IS_PWH_CONNECTED_Q = "is-pwh-connected";

	/**
	 * Keyed by host name and shared by all threads; it is only read or changed inside the
	 * synchronized static methods getInstance and clearCache.
	 */
	private static Hashtable<String, PssORIsDatabaseParams> isDatabaseParamsTable =
        new Hashtable<String, PssORIsDatabaseParams>();

	/**
	 * Fixed at construction; it is sent as the "host" parameter of every query this instance runs.
	 */
	private final String hostName;
	/**
	 * Cache keyed by sid + "_" + query name, holding the raw cell text. For example, sid "PROD"
	 * with "is-rac" gives the key "PROD_is-rac". Entries are never removed; a new getInstance call
	 * after clearCache starts from an empty cache.
	 */
	private final Hashtable<String, String> isDbQueryResultsTable =
        new Hashtable<String, String>();

	private PssORIsDatabaseParams(String newHostName) {	hostName = newHostName; }

	/**
	 * Runs the query through PssIsDatabaseParams and returns its response document unchanged. A
	 * null file name falls back to the same query file that readIsDatabase uses.
	 */
	public static Document execPredefinedQuery(String i3ServerName, int port, String queriesFileName,
	                                           String queryName, Hashtable parameters)
	{
		if (queriesFileName == null)
			queriesFileName = "psor_is_queries.xml";

		Document dbResponse = PssIsDatabaseParams.execPredefinedQuery(
		        i3ServerName, port, queriesFileName, queryName, parameters,
                null, false, PssOracleFpLoggers.mainLogger,
                PssOracleFpLoggers.mainLogFine);

		// The check keeps the whole document from being formatted when fine logging is off.
		if (PssOracleFpLoggers.mainLogFine)
        {
			PssOracleFpLoggers.mainLogger.fine(
                    "HSQL Query Document:\n" + XmlUtilities.getFormattedDocString(dbResponse));
        }

		return dbResponse;
	}

	/**
	 * Passes a null server name, -1 as the port and a null file name, and leaves their handling to
	 * the overload and to PssIsDatabaseParams.
	 */
	public static Document execPredefinedQuery(String queryName, Hashtable parameters)
    {
		return execPredefinedQuery(null, -1, null, queryName, parameters);
	}

    /**
     * Drops every per-host instance together with its result cache. Callers that still hold an
     * instance keep its old cached answers.
     */
    public static synchronized void clearCache() {
		PssORIsDatabaseParams.isDatabaseParamsTable.clear();
	}

	/**
	 * Expects a "rowsets" root whose first "rowset" child has an id equal to queryName, then walks
	 * that rowset's children. Each "row" must hold exactly one column, whose text becomes the
	 * result. A "rowset-info" child must report at most one affected row, an "error" child must
	 * carry code 0, and any other child name throws. With no row the result stays empty, which the
	 * "1" checks read as false and the "0" checks read as true.
	 */
	public static String getSingleColumnAndRowItem(String queryName, Document dbResponse) {
		String resultStr = "";

		XmlUtilities.checkRootElement(dbResponse, "rowsets");

		Element rowset = dbResponse.getRootElement().getChild("rowset");
		Attribute rowsetIdAttr = rowset.getAttribute("id");

		String rowsetId = rowsetIdAttr.getValue();
		// Rejects a response whose rowset id belongs to a different query.
		if (!queryName.equals(rowsetId)) {
			throw new PssInspectRunTimeException(
                    "PssIsDatabaseParams:getSingleColumnAndRowItem - Invalid rowset id " + rowsetId);
		}

		for (Iterator rowsetChildrenItr = rowset.getChildren().iterator();
             rowsetChildrenItr.hasNext(); )
        {
			Element rowsetChildElement = (Element)rowsetChildrenItr.next();
			if (rowsetChildElement.getName().equals("row"))
            {
				Attribute rowAttr = rowsetChildElement.getAttribute("rownum");
				if (PssOracleFpLoggers.mainLogFine)
					PssOracleFpLoggers.mainLogger.finer("Found rownum " + rowAttr.getValue());

				List rowChildrenList = rowsetChildElement.getChildren();
				// A row with no columns and a row with several columns both reach the else branch
				// and throw.
				if (rowChildrenList.size() == 1)
                {
					Element singleColumnElement = (Element)rowChildrenList.get(0);
					// A later row overwrites an earlier one. However, a rowset-info reporting more
					// than one affected row makes the whole call throw.
					resultStr = singleColumnElement.getText();
				}
                else
                {
					throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem - Row element returned more than one column");
				}

			}
            else if (rowsetChildElement.getName().equals("rowset-info"))
            {
				Element affectedRowsElement = rowsetChildElement.getChild("affected-rows");
				if (affectedRowsElement != null)
                {
					String rowCountStr = affectedRowsElement.getText();
					try
                    {
						int rowsCount = Integer.parseInt(rowCountStr);
						// A count of 0 or 1 passes and "2" throws. Non-numeric text is turned into
						// the exception in the catch below.
						if (rowsCount > 1) {
							throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem query returned " + Integer.toString(rowsCount) + " row!");
						}
					}
                    catch (NumberFormatException nfe)
                    {
						throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem - cannot parse element " + affectedRowsElement.getName(),
								nfe);
					}
				} else {
					throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem invalid query result - affected-rows element not found!");
				}
			} else if (rowsetChildElement.getName().equals("error"))
            {
				Element codeElement = rowsetChildElement.getChild("code");
				if (codeElement == null)
                {
					throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem invalid query result - code element not found!");
				}
				String codeStr = codeElement.getText();
				try
                {
					int code = Integer.parseInt(codeStr);
					// An error element with code 0 is accepted, and the walk goes on.
					if (code != 0) {
						throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem query returned error "
                                + codeStr);
					}
				} catch (NumberFormatException nfe) {
					throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem - cannot parse element " + codeElement.getName(),
							nfe);
				}
			}
            else
            {
				throw new PssInspectRunTimeException("PssIsDatabaseParams:getSingleColumnAndRowItem - Expecting rowset elements, instead got "
						+ rowsetChildElement.getName());
			}
		}

		if (resultStr != null && PssOracleFpLoggers.mainLogFine) {
			PssOracleFpLoggers.mainLogger.finer("resultStr=" + resultStr);
		}
		return resultStr;
	}

	/**
	 * Returns the registered object for this host, or creates and registers one. The method is
	 * synchronized, so concurrent first calls for the same host get the same instance. A null host
	 * makes Hashtable throw NullPointerException.
	 */
	public static synchronized PssORIsDatabaseParams getInstance(String newHost) {
		PssORIsDatabaseParams isDatabaseInstance;
		if (isDatabaseParamsTable.containsKey(newHost)) {
			isDatabaseInstance = isDatabaseParamsTable.get(newHost);
		} else {
			isDatabaseInstance = new PssORIsDatabaseParams(newHost);
			isDatabaseParamsTable.put(newHost, isDatabaseInstance);

			if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.fine("Generated new PssIsDatabaseParams instance for host " + isDatabaseInstance.getHostName());
		}
		return isDatabaseInstance;
	}

	/**
	 * Uses the host name from PssHostData. Calling the synchronized overload from here is allowed
	 * because Java monitors are reentrant.
	 */
	public static synchronized PssORIsDatabaseParams getInstance() {
		PssORIsDatabaseParams isDatabaseInstance =
                getInstance(PssHostData.getHostName());
		return isDatabaseInstance;
	}

    /**
     * Builds a request for one predefined query from the fixed query file, passes this instance's
     * host name and the given sid as parameters, and runs it with runRequestInFocal. Every
     * exception, checked or not, is rethrown as PssInspectRunTimeException naming the query, so
     * callers see one exception type.
     */
    private Document readIsDatabase(String sid, String queryName)
	{
		Document resultDoc = null;
        QueriesBuilder queryBuilder = null;

		try
        {
			MetaDataBuilder metaData = new MetaDataBuilder(100, 0, 5);

			queryBuilder = new QueriesBuilder("hsql", true);

			Hashtable<String,String> paramHashTable = new Hashtable<String,String>();
			paramHashTable.put("host", hostName);
			paramHashTable.put("sid", sid);
			queryBuilder.addPreDefinedRequest(queryName, queryName, null, null,
					"psor_is_queries.xml", metaData, paramHashTable, null);

			if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.finer("HSQL Query Document:\n" +
						XmlUtilities.getFormattedDocString(queryBuilder.toDocument()));

			Document dbResponse = queryBuilder.runRequestInFocal();
			if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.finer("HSQL Query Output Document:\n" + XmlUtilities.getFormattedDocString(dbResponse));

            resultDoc = dbResponse;
		}
        catch(Exception e) {
			throw new PssInspectRunTimeException("PssIsDatabaseParams:readIsDatabase Cannot execute predefined query " + queryName, e);
		}
        finally {
            queryBuilder = null;
        }

        return resultDoc;
	}

	/**
	 * On a miss this runs the query, validates the response and stores the text; on a hit it
	 * returns the stored text without a query. A failure in either step propagates before the put,
	 * so nothing is cached and the next call tries again.
	 */
	private String getIsQueryResult(String sid, String isQueryName)
    {
		String hsqlQueryValue;

		String hashKey = sid + "_" + isQueryName;
		if (!isDbQueryResultsTable.containsKey(hashKey)) {
			Document hsqlQueryDoc = readIsDatabase(sid, isQueryName);
			hsqlQueryValue = getSingleColumnAndRowItem(isQueryName, hsqlQueryDoc);

			isDbQueryResultsTable.put(hashKey, hsqlQueryValue);

			if (PssOracleFpLoggers.mainLogFine) {
				PssOracleFpLoggers.mainLogger.fine(
                        "host=" + getHostName() + " hashKey=" + hashKey
                                + " query name=" + isQueryName
                                + " hsqlQueryValue=" + hsqlQueryValue);
			}
		}
        else {
			hsqlQueryValue = isDbQueryResultsTable.get(hashKey);
		}

		return hsqlQueryValue;
	}

	public boolean isSymmAgentInstalled() {
		// Passes a fixed literal in place of a sid, so each host has a single cached answer to
		// this question.
		String hsqlQueryValue = getIsQueryResult("symmetrx", IS_SYMM_AGENT_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	/**
	 * Only "1" counts as installed; any other text, including the empty result when no row came
	 * back, gives false. The other "1" checks below follow the same rule.
	 */
	public boolean isIndepthInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INDEPTH_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isSymmInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_SYMM_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isPpsInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_PPS_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isRac(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_RAC_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	/**
	 * Returns the cell text as is, which is empty when the query returned no row.
	 */
	public String getInstanceID(String sid) {
		return getIsQueryResult(sid, GET_ORACLE_INST_ID_Q);
	}

	public boolean isVxInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_VXPNT_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isXpInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_CROSSPNT_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isEssInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_ESS_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isHdsInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_HDS_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isSmartuneInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_SMT_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isInterpointSapInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INRPNT_SAP_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isInterpointJ2eeInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INRPNT_J2EE_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public boolean isInterpointSiebelInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INRPNT_SIEBEL_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	/**
	 * The argument goes into the sid slot of both the query parameters and the cache key.
	 */
	public String getSiebelPort(String HostName) {
		return getIsQueryResult(HostName, GET_INRPNT_SIEBEL_PORT_Q);
	}

	public String getSiebelHost(String sid) {
		return getIsQueryResult(sid, GET_INRPNT_SIEBEL_HOST_Q);
	}

	public boolean isInterpointOaInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INRPNT_OA_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	/**
	 * This is a host-level query, so it passes an empty sid. One trailing separator is trimmed, so
	 * "/opt/app/" becomes "/opt/app" and "C:\app\" becomes "C:\app". Only one character is
	 * removed, so "/opt/app//" keeps a slash.
	 */
	public String pssRootDir () {
		String hsqlQueryValue = getIsQueryResult("", GET_PSS_ROOT_DIR_Q);
        if (hsqlQueryValue.endsWith("\\") || hsqlQueryValue.endsWith("/"))
            hsqlQueryValue = hsqlQueryValue.substring(0, hsqlQueryValue.length()-1);

		return hsqlQueryValue;
	}

	public boolean isInsightOracleSavvyInstalled (String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INSIGT_OR_INSTALLED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	/**
	 * Unlike the "1" checks, any value other than "0" counts as installed, so an empty result
	 * counts as true. isAlertsInstalled below works the same way.
	 */
	public boolean isInsightOaSavvyInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_INSIGT_OA_INSTALLED_Q);
		return !hsqlQueryValue.equals(HSQL_FALSE_VALUE);
	}

	public boolean isAlertsInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_ALERTS_INSTALLED_Q);
		return !hsqlQueryValue.equals(HSQL_FALSE_VALUE);
	}

	public String getSapInstanceName(String sid) {
		return getIsQueryResult(sid, GET_SAP_INST_Q);
	}

	/**
	 * The two host-level answers are cached under separate keys. A flavor of exactly "Windows"
	 * maps to "Windows NT"; any other flavor returns the OS type text unchanged.
	 */
	public String pssHostType() {

		String osTypeQueryValue = getIsQueryResult("", GET_HOST_OS_TYPE_Q);
		String osFlavorQueryValue = getIsQueryResult("", GET_HOST_OS_FLAVOR_Q);

		String resultStr;
		if (osFlavorQueryValue.equals("Windows")) {
			resultStr = "Windows NT";
		} else {
			resultStr = osTypeQueryValue;
		}
		return resultStr;
	}

	public String pssHostVersion() {
		return getIsQueryResult("", GET_HOST_OS_VERSION_Q);
	}

	/**
	 * Returned as unparsed text; callers must convert it to a number themselves.
	 */
	public String pssHostTimeDiff() {
		return getIsQueryResult("", GET_HOST_TIME_DIFF_Q);
	}

	public boolean isPwInstalled(String sid) {
		String hsqlQueryValue = getIsQueryResult(sid, IS_PWH_CONNECTED_Q);
		return hsqlQueryValue.equals(HSQL_TRUE_VALUE);
	}

	public String getHostName() { return hostName; }

}
