/*
 * Parses a queries/sql-query XML request and extracts the target instance and start time from the
 * predicates under its where element. The constructor checks element structure with XmlUtilities
 * and stores each predicate's data value by its column name. It then requires SID, host, instance
 * id and timestamp, and checks that the instance id matches the one PssPwDatabaseIds derives from
 * SID and host. Validation failures throw PssInspectRunTimeException, so an object is created only
 * for a request that passed every check, and its final fields are set once.
 */
package com.sydalia.oracle.fp;

import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogger;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwDatabaseIds;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlUtilities;

import java.sql.Timestamp;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

final class FpPwLoadRequestParser {

	private static final String[] queriesElementsTags = {"sql-query"};
	private static final String[] sqlQueryElementsTags = {"meta-data", "select", "source", "where"};
	private static final String[] prediacteElementsTags = {"first-arg", "operator", "second-arg", "next-condition"};
	/**
	 * This array runs parallel to prediacteElementsTags: next-condition is optional, and
	 * first-arg, operator and second-arg are required.
	 */
	private static final boolean[] prediacteElementsMandatoryFlags = { true, true, true, false};
	private static final String[] firstArgElementsTags = {"column"};
	private static final String[] secondArgElementsTags = {"data"};
	private static final String[] columnAttributesTags = {"name"};
	
	public final String sid;
	public final String hostName;
	public final int minInOracle;
	public final String instanceId;
	public final String installationId;
	public final Timestamp fromTime;
		
	public FpPwLoadRequestParser(Document xmlDoc) {

		XmlUtilities.checkRootElement(xmlDoc, "queries");
		Element queriesElement = xmlDoc.getRootElement();
		XmlUtilities.validateAllElements(queriesElementsTags, queriesElement.getChildren());
		Element sqlQueryElement = queriesElement.getChild("sql-query");
		XmlUtilities.validateAllElements(sqlQueryElementsTags, sqlQueryElement.getChildren());
		Element whereElement = sqlQueryElement.getChild("where");
				
		// INSTANCE_ID, HOST_NAME, INSTANCE SID, MIN, TIMESTAMP
		String newSid = null;
		String newInstallationId = null;
		String newInstanceId = null;
		String newHostName = null;
		String newMinInOracle = null;
		String newTimeStampStr = null;
		String newTechnology = null;
		Timestamp newTimeStamp = null;
		// Predicates are applied in document order, and a repeated column overwrites the earlier
		// value. SERVER and SERVER_NAME both set the host name, so whichever appears last wins.
		// Any column not matched below aborts parsing.
		Iterator itr = whereElement.getChildren("predicate").iterator();
		while (itr.hasNext()) { 
			Element predElement = (Element) itr.next();
			XmlUtilities.validateElements(prediacteElementsTags, prediacteElementsMandatoryFlags, predElement.getChildren());
			Element firstArgElement = predElement.getChild("first-arg");
			XmlUtilities.validateAllElements(firstArgElementsTags, firstArgElement.getChildren());
			Element columnElement = firstArgElement.getChild("column");
			XmlUtilities.validateAllAttributes(columnAttributesTags, columnElement.getAttributes());
			String colName = columnElement.getAttributeValue("name");
			Element secondArgElement = predElement.getChild("second-arg");
			XmlUtilities.validateAllElements(secondArgElementsTags, secondArgElement.getChildren());
			String dataValue = secondArgElement.getChildText("data");
			// Missing or empty data is rejected before the column name is examined, so even a
			// valid column with no data aborts parsing.
			if (dataValue == null || dataValue.equals(""))
				throw new PssInspectRunTimeException("Illegal value for <data> element, predElement=" + XmlUtilities.getElementString(predElement));
			if (colName.equals("INSTANCE_NAME")) {
				newSid = dataValue;
				continue;
			}
			if (colName.equals("INSTANCE_ID")) {
				newInstanceId = dataValue;
				continue;
			}
			if (colName.equals("INSTALLATION_ID")) {
				newInstallationId = dataValue;
				continue;
			}
			if (colName.equals("SERVER")) {
				newHostName = dataValue;
				continue;
			} 
			if (colName.equals("SERVER_NAME")) {
				newHostName = dataValue;
				continue;
			}
			if (colName.equals("TIMESTAMP")) {
				newTimeStampStr = dataValue;
				continue;
			}
			if (colName.equals("FILTER")) {
				newMinInOracle = dataValue;
				continue;
			}
			if (colName.equals("TECHNOLOGY")) {
				newTechnology = dataValue;
				continue;
			}
			throw new PssInspectRunTimeException("Illegal column name for <first-arg> element, predElement=" + 
					   				                                                    XmlUtilities.getElementString(predElement));
		}
		if (newSid == null) throw new PssInspectRunTimeException("Can not locate predicate on INSTANCE_NAME");
		if (newHostName == null) throw new PssInspectRunTimeException("Can not locate predicate on SERVER");
		if (newInstanceId == null) throw new PssInspectRunTimeException("Can not locate predicate on INSTANCE_ID");
		PssPwDatabaseIds dbIds = PssPwDatabaseIds.getInstance();
		// The id is looked up by SID, technology code OR and host. For example, a request naming a
		// SID and host that map to a different instance id is rejected with both ids in the
		// message.
		String dbInstId = dbIds.getInstanceId(newSid, "OR", newHostName);
		if (!dbInstId.equals(newInstanceId)) throw new PssInspectRunTimeException("Target instance id " + dbInstId + " <> requested instance id " + newInstanceId + " host=" + newHostName + " SID=" + newSid);
		// TIMESTAMP is required and converted by SharedUtilities.parseGMT, which becomes fromTime.
		if (newTimeStampStr == null) throw new PssInspectRunTimeException("Can not locate predicate on TIMESTAMP");
		newTimeStamp = SharedUtilities.parseGMT(newTimeStampStr);
		// TECHNOLOGY is optional, but when present it must be exactly OR.
		if (newTechnology != null && !newTechnology.equals("OR")) throw new PssInspectRunTimeException("Technology code illegal for I4O " + newTechnology);
		// FILTER defaults to 0, so a request without it yields minInOracle 0 and one with FILTER
		// 15 yields 15. A non-numeric value makes Integer.parseInt throw NumberFormatException
		// rather than PssInspectRunTimeException.
		if (newMinInOracle == null) newMinInOracle = "0";
		int minInOracleInt = Integer.parseInt(newMinInOracle);
				
		sid = newSid;
		hostName = newHostName;
		minInOracle = minInOracleInt;
		instanceId = newInstanceId;
		// installationId may be null, because no INSTALLATION_ID predicate is required.
		installationId = newInstallationId;
		fromTime = newTimeStamp;
		
		mainLogger.fine(
				"sid=" + sid + "," +
				"hostName=" + hostName + "," +
				"minInOracle=" + minInOracle + "," +
				"instanceId=" + instanceId + "," +
				"installationId=" + installationId + "," +
				"fromTime=" + fromTime
			  );
		return;
	}

	public String getSid () {  return sid; }
	public String getHostName () {  return hostName; }
	public int getMinInOracle () {  return minInOracle; }
	public String getInstanceId () {  return instanceId; }
	public String getInstallationId () {  return installationId; }
	public Timestamp getFromTime() { return fromTime; }
	
}
