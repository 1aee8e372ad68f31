/*
 * Builds, for one collector instance, the list of parameter exception rules to carry over from the
 * old URL delimiter and URL rule tables. The constructor does all the loading. It first reads the
 * domain names recently active for the instance, then reads each domain rule with its keyword and
 * rule type. A rule is kept only when its domain pattern matches one of those active domains.
 * Match results per domain pattern are cached in domainRulesMap, so each pattern is compared
 * against the domain list once. Callers read the result through getExceptionsList after
 * construction.
 */
package com.sydalia.ifweb.upgrade.updates.agent.parametersSettings;

import com.sydalia.ifweb.upgrade.updates.agent.E2EDBUtils;
import com.sydalia.shared.util.collection.Like;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class ExceptionsRulesLoader {

	static final String QUERY_NAME_RULES = "ww-domains-rules";
	static final String QUERY_NAME_EXCEPTIONS = "ww-rules-exceptions-per-domain";

	/**
	 * Each name is read as a child element of a result row Element, so a query must select these
	 * columns under the same names.
	 */
	static final String COLUMN_DOMAIN_RULE_ID = "WWUD_ID";
	static final String COLUMN_DOMAIN_NAME = "WWUD_DOMAIN_NAME";
	static final String COLUMN_PATH_RULE_TYPE = "WWUD_PATH_RULE_TYPE";
	static final String COLUMN_PATH_SEPARATOR = "WWUD_PATH_SEPARATOR";
	static final String COLUMN_PATH_ASSIGNMENT = "WWUD_PATH_ASSIGNMENT";
	static final String COLUMN_FILE_EXTENSION_SPLITTER = "WWUD_FILE_EXTENSION_SPLITTER";
	static final String COLUMN_SPLITTER = "WWUD_SPLITTER";
	static final String COLUMN_PARAMETER_RULE_TYPE = "WWUD_PARAMETER_RULE_TYPE";
	static final String COLUMN_PARAMETER_SEPARATOR = "WWUD_PARAMETER_SEPARATOR";
	static final String COLUMN_PARAMETER_ASSIGNMENT = "WWUD_PARAMETER_ASSIGNMENT";
	static final String COLUMN_TITLE = "WWUD_TITLE";
	static final String COLUMN_WWUR_URL_PART = "WWUR_URL_PART";
	static final String COLUMN_WWUR_RULE_TYPE = "WWUR_RULE_TYPE";
	static final String COLUMN_WWUR_KEYWORD = "WWUR_KEYWORD";

	static final String QUERY_PARAM_DOMAIN_RULES_ID = "domain_rules_id";

	private InterfaceUpdateClassUtilities utilities;
	private List<ParamSettingsExceptionRule> exceptionsList;
	private HashMap<String, Boolean> domainRulesMap;	// <DomainRuleName, True if rule follows recently used domains>

	/**
	 * A failed rule query leaves an empty list rather than throwing. A non-numeric URL part or
	 * rule type in a row throws NumberFormatException out of the constructor.
	 */
	ExceptionsRulesLoader(InterfaceUpdateClassUtilities utilities, int instanceID) throws Exception {
		this.utilities = utilities;
		exceptionsList = new LinkedList<ParamSettingsExceptionRule>();
		domainRulesMap = new HashMap<String, Boolean>();
		populateURLRulesExceptions(instanceID, utilities.getPwType());
	}

	private void populateURLRulesExceptions(int instanceID, String pwType) throws Exception {
		// A null result (the lookup failed) and an empty one both leave exceptionsList empty,
		// because matching below runs only with a non-empty list; rows are still read and logged.
		List<String> recentUsedDomainsList = getRecentlyUsedDomainsList(instanceID, pwType);
		StringBuilder backupFileContent = new StringBuilder();

		List<Element> listRows = null;
		try
		{
			String query = "SELECT DISTINCT WWUD_DOMAIN_NAME, WWUR_URL_PART, WWUR_RULE_TYPE, WWUR_KEYWORD " +
                    "FROM PW_WWUR_URL_RULE, PW_WWUD_URL_DELIMITER WHERE WWUR_WWUD_ID = WWUD_ID";
			// Each returned Element is one row with one child per selected column. On failure the
			// method logs and returns, so the list stays empty and no domain rules are logged.
			listRows = E2EDBUtils.executeFreeQuery(query, "pw", utilities);
		}catch(Exception ex)
		{
			utilities.logMessage(ex.getLocalizedMessage());
			return;
		}

		Iterator<Element> iterator = listRows.iterator();

		while ( iterator.hasNext() )
		{
			Element elementRow = iterator.next();

			//Get the current data values from the row: URL part, domain rule name, rule type and keyword
			int nURLPart = Integer.valueOf(elementRow.getChildText(COLUMN_WWUR_URL_PART));

			//Rules on URL part 1 are skipped
			if(nURLPart != 1)
			{
				String domainRule = elementRow.getChildText(COLUMN_DOMAIN_NAME);
				int ruleType = Integer.valueOf(elementRow.getChildText(COLUMN_WWUR_RULE_TYPE));
				String ruleTypeStr = getCSRuleAsStr(ruleType);
				// The keyword is lowercased before use, so the exception rule and the log line
				// both carry the lowercase form.
				String paramName = elementRow.getChildText(COLUMN_WWUR_KEYWORD).toLowerCase();

				// Every row past the URL part check is logged here, whether or not its domain
				// matches.
				appendDomainRuleContent(backupFileContent, domainRule, paramName,
						ruleTypeStr);

				if (recentUsedDomainsList != null && recentUsedDomainsList.size() != 0) //check only if recent domains was obtained
				{
					// if domain rule was checked already
					if (domainRulesMap.containsKey(domainRule))
					{
						// create collector exception rule only if domain rule follows recently used domains
						if (domainRulesMap.get(domainRule))
						{
							exceptionsList.add(new ParamSettingsExceptionRule(paramName, ruleTypeStr));
						}
					}
					else // if not already checked - check against recently used domains list
					{
						// This is the first sight of this pattern. isDomainRuleInList stores the
						// result, so later rows with the same pattern take the cached branch
						// above. Example: for rows (A, x) and (A, y) where A matches, the first
						// row scans the domain list and the second only reads the map, and both
						// are added.
						if (isDomainRuleInList(recentUsedDomainsList,domainRule))
						{
							exceptionsList.add(new ParamSettingsExceptionRule(paramName, ruleTypeStr));
						}
					}
				}
			}
		}

		utilities.logMessage("ExceptionsRulesLoader::populateURLRulesExceptions - Found the following domain rules: \n" +
				backupFileContent);
	}

	private void appendDomainRuleContent(StringBuilder backupFileContent, 
			String domainRule, String paramName, String ruleTypeStr) {
		backupFileContent.append("domain = ");
		backupFileContent.append(domainRule);
		backupFileContent.append("		" +
		"	parameter name = ");
		backupFileContent.append(paramName);
		backupFileContent.append("		" +
		"	rule = ");
		backupFileContent.append(ruleTypeStr);
		backupFileContent.append("\n");
	}

	private List<String> getRecentlyUsedDomainsList(int instanceID, String pwType) throws PssInternalException {

		String logMsg = "ExceptionsRulesLoader::getRecentlyUsedDomainsList - Found the following recently used domains (last 14 days): ";
		String statTableName;
		// An mssql instance reads the V9 statistics table, compared case-insensitively; any other
		// type reads the plain table. pwType must not be null here.
		if (pwType.equalsIgnoreCase("mssql")){
			statTableName = "PW_WWSC_DOMAIN_CT_T_V9";
		}else{
			statTableName = "PW_WWSC_DOMAIN_CT_T";
		}
		//Get a set (list) of the distinct domain names currently in use
		String query = "select distinct WWDO_NAME from " + statTableName +", PW_WWDO_DOMAIN " +
				"where WWSC_TIMESTAMP > (select MAX(WWSC_TIMESTAMP) from " + statTableName + ") - 14 " +
				"and WWDO_ID = WWSC_WWDO_ID " +
				"and WWSC_PWII_INSTANCE_ID = " + String.valueOf(instanceID) + " " +
						"group by WWDO_NAME";

		// The window in the query above is relative to the newest timestamp in the statistics
		// table, not to the current time: with a latest value T, rows after T - 14 count. The
		// instance ID is written into the SQL text as a number.
		List<String> domainsList = new LinkedList<String>();
		List<Element> listRows = null;
		try
		{
			listRows = E2EDBUtils.executeFreeQuery(query, "pw", utilities);

			for (Element elementRow : listRows) {
				domainsList.add(elementRow.getChildText("WWDO_NAME"));
				logMsg += elementRow.getChildText("WWDO_NAME");
				logMsg += ",";
			}
		}catch(Exception ex)
		{
			utilities.logMessage(ex.getLocalizedMessage());
			// A null return tells the caller the lookup failed; populateURLRulesExceptions treats
			// it the same as an empty list.
			return null;
		}

		utilities.logMessage(logMsg);
		return domainsList;
	}

	private boolean isDomainRuleInList(List<String> domainsList,String domainRule)
	{
		for(String domain:domainsList)
		{
			// The domain rule is the pattern and each recent domain name is the tested value, with
			// backslash as the escape character.
			Like like = new Like(domainRule, '\\', true);
			if(like.compare(domain))
			{
				//Mark this domain rule as in use, so we won't recheck for it.
				domainRulesMap.put(domainRule, true);
				return true;
			}
		}

		//Remember that this domain rule matched no recently used domain, so we won't recheck for it.
		domainRulesMap.put(domainRule, false);
		return false;
	}

	public void writeOldSettingsToBackupFIle(String content, int instanceID) throws Exception {
		String seperator = "/";
		// Only an OS flavor of exactly WIN switches the separator to backslashes.
		if ("WIN".equals(utilities.getServerDetailsCurrent().getOsFlavor())){
			seperator = "\\";
		}
		// For installation folder /opt/pw and instance 12 on a non-WIN server, this gives
		// /opt/pw/products/www/backup/v90_collector_settings_backup_12.txt.
		String backupFileName = utilities.getServerDetailsCurrent().getInstallationFolder() + seperator + "products" + seperator + "www" + seperator + "backup" + seperator + "v90_collector_settings_backup_"+instanceID+".txt";
		File backupFile = null;
		PrintWriter pw = null;

		try {
			backupFile = new File(backupFileName);
			utilities.logMessage("File '"+backupFile.getAbsolutePath()+"' was created");
			// PrintWriter creates the file or truncates an existing one. A missing backup folder
			// makes it fail, and the catch only logs that, so write errors do not leave this
			// method.
			pw = new PrintWriter(backupFile);
			pw.println(content);
			pw.flush();

		} catch (Throwable ex) {
			ex.printStackTrace();
			utilities.logMessage("Failed creating backup file with exception: " + ex.getLocalizedMessage());
		}finally{
			if (pw != null)
			{
				pw.close(); 
				// Success is logged only when the writer opened and the file exists after closing.
				if (backupFile != null && backupFile.exists())
					utilities.logMessage("file '"+backupFile.getAbsolutePath()+"' created successfully");

			}
		}
	}

	/**
	 * Map a collector settings rule type code to its parameter rule text.
	 * @param currentRuleVal - the rule type code
	 * @return String to be written in agent's xml file.
	 */
	public String getCSRuleAsStr(int currentRuleVal){
		// For example, a code of 0 or 4 falls through to the default below.
		switch (currentRuleVal){
			case (1): return "None";
			case (2): return "Parameter name only";
			case (3): return "Parameter name and value";
		}

		//If none of the above is true (something went wrong) - return "Name Only" as a default value
		return "Parameter name only";
	}


	/**
	 * Returns the field itself, so removing entries from the result, as
	 * ParametersSettingsUpgrader.reduceExceptionsListSize does, changes this loader's list too.
	 */
	public List<ParamSettingsExceptionRule> getExceptionsList() {
		return exceptionsList;
	}

	public void setExceptionsList(List<ParamSettingsExceptionRule> exceptionsList) {
		this.exceptionsList = exceptionsList;
	}

	public static void main(String[] args) {
		try {
			new ExceptionsRulesLoader(null,2039);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
