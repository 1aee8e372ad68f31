/*
 * Keeps AgentLicense objects keyed by license key and builds reports from them. loadAll runs the
 * applied-licenses query into a list first, then builds one AgentLicense per row of the
 * required-licenses query and hands each one the whole applied list. The report methods call
 * loadAll themselves before filtering. Because loadAll never clears the map, repeated calls
 * replace entries with the same key and keep the rest. The filter methods return a new Licenses
 * with the same language, holding the same AgentLicense objects.
 */
package com.sydalia.infra.license.core;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class Licenses 
{
// Licenses by key.
private HashMap<String, AgentLicense> m_licenses;
/**
 * Passed to every AgentLicense built by loadAll and to every filtered copy.
 */
private UiLanguage m_languageCode;

public static final String GET_LICENSES_LIST_QUERY = "GetLicensesList";
public Licenses()
{
	this(UiLanguage.DEFAULT);
}
public Licenses(UiLanguage languageCode)
{
	m_languageCode = languageCode;
	m_licenses = new HashMap<String, AgentLicense>();
}

/**
 * Keeps only licenses whose proxy id equals the id of the proxy loaded for proxyId.
 */
public Licenses filterByProxy(int proxyId) throws PssInternalException
{
    Licenses filteredLicenses = new Licenses(m_languageCode);
    DbProxy proxy = DbProxy.loadById(proxyId,true);
    for(AgentLicense agentLicense : m_licenses.values())
    {
        if(proxy.getId() == agentLicense.getProxyId())
        {
            filteredLicenses.addLicense(agentLicense);
        }
    }
    
    return filteredLicenses;
}
/**
 * A license with a key already present replaces the earlier one.
 */
private void addLicense(AgentLicense agentLicense)
{
    m_licenses.put(agentLicense.getKey(),agentLicense);
}

private LinkedList<HashMap<String, String>> loadAppliedLicenses() throws PssInternalException
{
    I3DbResultSetQuery allLicensesQuery = null;
    // The query result is drained into a list so that it can be released before the
    // required-licenses query runs.
    allLicensesQuery = new I3DbResultSetQuery(GET_LICENSES_LIST_QUERY, LicensesConstants.PREDEFINED_QUERIES_FILE);
    
    try
    {
        return convertToList(allLicensesQuery);
    }
    finally
    {
        // Freed in finally so the query is released even when reading rows throws.
        allLicensesQuery.free();
    }
}
public void loadAll() throws PssInternalException
{        
    LinkedList<HashMap<String, String>> appliedLicenses = loadAppliedLicenses();
	// Each required-license row yields one AgentLicense, and a later row with the same key
	// overwrites an earlier one.
	I3DbResultSetQuery allRequiredLicensesQuery = new I3DbResultSetQuery("GetInstallationsRequiredLicenses", LicensesConstants.PREDEFINED_QUERIES_FILE);
	
	HashMap<String, String> requiredLicenseRow;
	try
	{
	    while((requiredLicenseRow = allRequiredLicensesQuery.getNext()) != null)
        {
            AgentLicense license = new AgentLicense(requiredLicenseRow, appliedLicenses, m_languageCode);
            m_licenses.put(license.getKey(), license);
        }
    }
	finally
	{
	    // Released in finally even when building an AgentLicense throws partway through the rows.
	    allRequiredLicensesQuery.free();
	}
}

/**
 * Reads rows until getNext returns null, keeping query order.
 */
private LinkedList<HashMap<String, String>> convertToList(I3DbResultSetQuery allLicensesQuery) throws PssInternalException
{   
    HashMap<String, String> licenseRecord;
    LinkedList<HashMap<String, String>> licensesList = new LinkedList<HashMap<String, String>>();
    while ((licenseRecord = allLicensesQuery.getNext()) != null)
    {
        licensesList.addLast(licenseRecord);
    }
    return licensesList;
}

/**
 * Only users holding administer-view permission on technology resource "IN" see licenses. They get
 * the map's live values view, and everyone else gets a new empty list.
 */
public Collection<AgentLicense> getList(UserPermissionsManager user) throws PssInternalException
{
    boolean hasPermission = user.hasPermission(ResourceTypeTechnology.getInstance(), "IN", new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW});
    if(hasPermission) return m_licenses.values();
    
    return new LinkedList<AgentLicense>();
}

public Document getAllValidLicenses(LinkedList<String> featureCodes) throws PssInternalException
{
    // Reloads from the database each call, so the report reflects current stored licenses.
    loadAll();
    Document document = new Document();    
    document.setRootElement(new Element("rowsets"));
    Element rowset = new Element("rowset");
    // The new rowset has no parent, so detach returns it unchanged and rows added to it afterwards
    // appear in the document.
    document.getRootElement().addContent(rowset.detach());
    for(AgentLicense license:m_licenses.values())
    {
        if(license.isValid() && satisfiesFilter(license,featureCodes)) rowset.addContent(license.listLicenseForUiReport());
    }
    
    return document;
}

private boolean satisfiesFilter(AgentLicense license, LinkedList<String> featureCodes)
{
    // A null or empty feature list applies no filter; otherwise the license's feature code must
    // equal one entry exactly.
    if(featureCodes == null || featureCodes.isEmpty()) return true;
    String licenseFeatureCode = license.getFeatureCode().getCode();
    
    for(String feature:featureCodes)
    {
        if(licenseFeatureCode.equals(feature)) return true;
    }
    
    return false;
}

public String getLicensesUiIndication() throws PssInternalException
{
    loadAll();
    // Returns "2" as soon as any license is invalid. Otherwise it returns "1" if any license is
    // about to expire, else "0". A warning does not stop the loop, so a later invalid license
    // still raises the result to "2".
    String errorIndication = "0"; // OK
    for(AgentLicense license:m_licenses.values())
    {
        if(!license.isValid())
            {
                errorIndication = "2"; // error
                break;
            }
        else if(license.isAboutToExpire()) errorIndication = "1"; // warning
    }
    
    return errorIndication;
}

public Element getLicensesByThreshold(int threshold, LinkedList<String> ignore) throws PssInternalException
{
	UiLanguage uiLanguage = new UiLanguage();
	loadAll();
	Element all = new Element("rowset");
	Element row;
	UiMessageConstants uiMessageConstants = new UiMessageConstants();
	for(AgentLicense license:m_licenses.values())
	{
		// A license is reported when it expires within the threshold and no ignore entry matches
		// both its product and installation.
		if(license.expires(threshold) && !exclude(license,ignore))
		{
			row = new Element("row");
			row.addContent(new Element("product").setText(license.getProductCode().getResourceText(uiLanguage)));
			row.addContent(new Element("installation").setText(license.getInstallationCode().getResourceText(uiLanguage)));
			// The feature text is looked up under the key IN_LICENSE_FEATURE_CODE_ followed by the
			// feature code's string form.
			row.addContent(new Element("feature").setText(uiMessageConstants.getConstant("IN_LICENSE_FEATURE_CODE_"+license.getFeatureCode())));
			// The status column holds the days to expiry, negative once expired.
			row.addContent(new Element("status").setText(Integer.toString(license.daysToExpire())));
			all.addContent(row);
		}
	}
	
	return all;
}

private boolean exclude(AgentLicense license, LinkedList<String> ignoreList) throws PssInternalException
{
    RegisteredProducts rp = RegisteredProducts.getInstance();
    // Each entry has the form product||installation. "P1||I1" splits into P1 and I1, and an entry
    // with one token uses it as both product and installation.
    for(String ignore:ignoreList)
    {
        LinkedList<String> products = parseRawList(ignore,"||");
        String productCode = products.getFirst();
        String instaCode = products.getLast();
        if(license.isMatch(rp.produceProduct(productCode)) && license.isMatch(rp.produceInstallation(instaCode)))
        {
            return true;
        }
    }
    
    return false;
}

 private LinkedList<String> parseRawList(String rawList, String delimiter)
 {
     LinkedList<String> parsedList = new LinkedList<String>();
     // StringTokenizer treats every character of the delimiter as a separator and drops empty
     // tokens, so "A|B" and "A||B" both yield A and B, and an empty input yields an empty list.
     StringTokenizer tokenizer= new StringTokenizer(rawList,delimiter);
     while(tokenizer.hasMoreTokens())
     {
         String token = tokenizer.nextToken();
         parsedList.add(token);
     }
     
     return parsedList;
 }
 
 public Licenses filterByEnvironment(DbEnvironment environment) throws PssInternalException
 {
     Licenses filteredLicenses = new Licenses(m_languageCode);
     
     for(AgentLicense agentLicense:m_licenses.values())
     {
         // Which licenses count as related to the environment is decided by each AgentLicense.
         if(agentLicense.isEnvironmentRelated(environment))
         {
             filteredLicenses.addLicense(agentLicense);
         }
     }
     
     return filteredLicenses;
 }
}
