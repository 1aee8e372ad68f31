package com.sydalia.infra.infraRequest;

import com.sydalia.infra.license.core.Licenses;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/*
 *Login map holds the following reports:
 * 
 * 		<license-report></license-report> 
 *  	<technologies-report></technologies-report> 
 *  	<installed-products-report></installed-products-report> 
 *  	<insight-connected-apptiers></insight-connected-apptiers>   
 *  	<alerts-connected-apptiers></alerts-connected-apptiers>
 *      <installed-agents-report></installed-agents-report>
 */
public class LoginMap
{
	private static volatile LoginMap m_instanceMain = null;//there should be only 1
    private static volatile LoginMap m_instanceProxy = null;//there should be only 1
	
	private List<Element> m_loginMapReportsList;
	private boolean m_isLoginFailedError = false;
	
	private LoginMap() throws PssInternalException
	{
		loadLoginMap();
	}
	
	public synchronized static LoginMap getInstance() throws PssInternalException
	{
		if(MainThread.isMainThread())
		{
			if(m_instanceMain == null || m_instanceMain.m_isLoginFailedError)
			{
				m_instanceMain = new LoginMap();
			}
			
			return m_instanceMain;
		}
		else
		{
			if(m_instanceProxy == null || m_instanceProxy.m_isLoginFailedError)
			{
				m_instanceProxy = new LoginMap();
			}
			
			return m_instanceProxy;
		}
	}
		
	public static void clearCache()
	{
		if(MainThread.isMainThread())
		{
			if(m_instanceMain != null)
			{
				synchronized(m_instanceMain)
				{
					m_instanceMain = null;
				}
			}
		}
		else
		{
			if(m_instanceProxy != null)
			{
				synchronized(m_instanceProxy)
				{
					m_instanceProxy = null;
				}
			}
		}
	}
	
	/*
	 * Description: 
	 * This method returns the Login Data; It returns the given Element with all the sub reports,
	 * or an error element when loading the login map failed
	 */
	protected Element getLoginMap(Element reportElem) throws PssInternalException
	{
		if(m_isLoginFailedError)
		{
			//When LoginMap Failed to open - show msg and log error!
			return InfraDBUtils.getErrorElement("11225");	
		}
		//Creating the Login Map report based on all its sub reports:
		for(Element report : m_loginMapReportsList)
		{
			reportElem.addContent(report.detach());
		}
		
		return reportElem;
	}

	/*
	 * Description: 
	 * This method gets the login data from the database 
	 */
	private void loadLoginMap() throws PssInternalException
	{
		m_loginMapReportsList = new LinkedList<Element>();
		
		//Load Activated Licence
		Element licenseReport = getLicenseReport();
		if(licenseReport != null)
		{
			m_loginMapReportsList.add(licenseReport);
		}
		
		//get Technologies Report
		m_isLoginFailedError = addQueryToReport("GetAllInstalledTechnologies", null, "technologies-report", m_loginMapReportsList);
		
		//get Products Report
		if(!m_isLoginFailedError)
		{
			m_isLoginFailedError = addQueryToReport("GetAllInstalledProducts", null, "installed-products-report", m_loginMapReportsList);
		}
		
		//Get Insight AppTier Report
		if(!m_isLoginFailedError)
		{
			Parameters queryHt = new Parameters();
			queryHt.setParameter("product_code", "IS");
			m_isLoginFailedError = addQueryToReport("GetConnectedInstancesList", queryHt, "insight-connected-apptiers", m_loginMapReportsList);
		}
		
		//Get Alerts AppTier Report
    	if(!m_isLoginFailedError)
    	{
			Parameters queryHt = new Parameters();
			queryHt.setParameter("product_code", "PF");
			m_isLoginFailedError = addQueryToReport("GetConnectedInstancesList", queryHt, "alerts-connected-apptiers", m_loginMapReportsList);
    	}

		//get FP Agents Report
		if(!m_isLoginFailedError)
		{
			m_isLoginFailedError = addQueryToReport("GetAllInstalledAgents", null, "installed-agents-report", m_loginMapReportsList);
		}
	}
	
	
	/**
	 * @param queryName
	 * @param queryParams
	 * @param queryElementName
	 * @param reportElement
	 * @return true on failure return
	 */
	private boolean addQueryToReport(String queryName, Parameters queryParams,
									String queryElementName, List<Element> reportElement)
	{
		Element reportResultSet = null;
		try
		{
			reportResultSet = InfraDBUtils.executeQuery(queryName, queryParams).getRootElement();
			Document queryResult = checkErrorInResult(reportResultSet, queryName, "11229", 
					"Failed to execute " + queryElementName);
			//If there is error in response:
			if(!queryResult.getRootElement().getChildText("code").equals("0")) 
			{
				reportElement.add(new Element(queryElementName).addContent(queryResult.getRootElement().detach())) ;
			}
			else 
			{
				reportElement.add(new Element(queryElementName).addContent(reportResultSet.detach())) ;
			}
			
		}
		catch (Exception e) 
		{
			InfraDBUtils.logger.log(Level.SEVERE, "1000112", "Request " + queryName + ". " + "login to INFRA DB failed, failed to get environment data for user", new Object[]{queryName}, e);
			return true;
		}
		finally
		{
			reportResultSet = null;
		}
		
		return false;
	}
	/*
	 * Description:
	 * This method Requests from License Manager the valid licenses of the filtered features
	 */
	private Element getLicenseReport() throws PssInternalException
	{
		LinkedList<String> featuresFilter = new LinkedList<String>();
		
		featuresFilter.add("LUI");
		featuresFilter.add("LIS");
		featuresFilter.add("LFS");
	
		Licenses licenses = new Licenses();
		//get all product valid licenses	
		Document allValidLicenses = licenses.getAllValidLicenses(featuresFilter);//licenses array
  
		Element licensesReport = new Element("license-report");
		licensesReport.addContent(allValidLicenses.getRootElement().detach());

		//TPM bypass rows are appended at the end of the list
		tpmBypass(licensesReport);
		
		return licensesReport;
	}

	/*
	 * Description:
	 * Adds the bypass rows for the JE and DN products
	 */
	private void tpmBypass(Element licensesReport) throws PssInternalException
	{
		tpmBypass(licensesReport, "JE");
		tpmBypass(licensesReport, "DN");
	}
	
	/*
	 * Description:
	 * Adds a bypass row for each feature of the given product
	 */
	private void tpmBypass(Element licensesReport, String product) throws PssInternalException
	{
		Element rowsets = getOrCreate(licensesReport, "rowsets");
		Element rowset = getOrCreate(rowsets, "rowset");

		addBypass(rowset, "LUI", product);
		addBypass(rowset, "LIS", product);
		addBypass(rowset, "LFS", product);
	}

	private void addBypass(Element rowset, String featureCode, String product) throws PssInternalException
	{		
		String bypass = "<row>"
		+ "<AGENT_TYPE>" + "FP" + "</AGENT_TYPE>"
		+ "<FEATURE>" + featureCode + "</FEATURE>"
		+ "<PRODUCT>" +  product + "</PRODUCT>"
		+ "<ABOUT_TO_EXPIRE>V</ABOUT_TO_EXPIRE>"
		+ "</row>";
		
		rowset.addContent(XmlBuilder.loadString(bypass).getRoot());
	}
	
	/*
	 * Description:
	 * Returns the named child of root, creating and adding it when missing
	 */
	private Element getOrCreate(Element root, String name)
	{
		 Element child = root.getChild(name);
		 if (child == null)
		 {
			 child = new Element(name);
			 root.addContent(child);
		}
		
		return child;
	}
	
	/**
	*checks the result element for error. when error found returns relevant error message.
	*otherwise returns an element with code 0.
	*
	*@param result - the the result element.
	*@return the error element.
	*/
	private Document checkErrorInResult(Element result, String queryName, String errorCode, String errorMessage)
    {
		if(result == null)
		{
			InfraDBUtils.logger.log(Level.SEVERE, "1001953", "Failed to execute " + queryName +" query. db error: resultset is null. For additional information refer to the log file."
					, new Object[]{queryName});
			return new Document(InfraDBUtils.getErrorElement("11208", "Failed to login. INFRA DB returned error. "));
	    }
		
		Element rowsetWithCurrentUser = result.getChild("rowset").getChild("error");
		if(!rowsetWithCurrentUser.getChildText("code").equals("0"))
		{
			String serverResponseErrorCode = result.getChild("rowset").getChild("error").getChildText("code");
			String serverResponseErrorDesc = result.getChild("rowset").getChild("error").getChildText("description");
			
			InfraDBUtils.logger.log(Level.SEVERE, "1001960", "Failed to execute " + queryName +" "
					+ " query. errorCode : " + serverResponseErrorCode + " Description : " + serverResponseErrorDesc + ". For additional information refer to the log file."
					, null);
			
			return new Document(InfraDBUtils.getErrorElement(errorCode, errorMessage));
		}
		
		return new Document(InfraDBUtils.getErrorElement("0"));
    }
	
	public static void load() throws PssInternalException
	{
		getInstance();
	}
}
