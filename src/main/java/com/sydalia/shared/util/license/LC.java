package com.sydalia.shared.util.license;

import com.sydalia.infra.license.core.LicenseLimits;
import com.sydalia.infra.license.core.StringTokenizerExtension;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * i3fp licensing check - for single product.
 *
 */
public class LC
{
	// License's registry parameters
	private static final String ELEMENT_LICENSE       = "license";
	private static final String ELEMENT_PRODUCT       = "product";
	private static final String ELEMENT_FEATURE       = "feature";
	private static final String ELEMENT_INSTALLATION  = "installation";
	private static final String ELEMENT_EXPIRES       = "expires";
	private static final String ELEMENT_SERVER_LIC    = "server-license";
	private static final String ELEMENT_FEATURE_LIC   = "feature-license";

	// values
	private static final String ALL_DATA_VALID		  = "*";
	private static final String DATA_DELIMITER		  = ";";

	private String 			m_productCode;			// license product code
	private String 			m_installationCode;		// license installation id
	private String 			m_featureCode;			// license feature code
	private LCServerData 	m_server;      			// server details
	private Date         	m_expires = null;		// license expiration date
	private String			m_serverLicense = null;	// server encrypted license
	private String 			m_featureLicense = null;// feature encrypted license

	/**
	 * Starts false and is set only by validate, validate(long) or setValid.
	 */
	private boolean         valid = false;

	public LC(String product, String installation, String feature, String serverName) throws PssInternalException
	{
		m_productCode = product;
		m_installationCode = installation;
		m_featureCode = feature;
		// Null or empty names are rejected here; the LCServerData overload does no such check.
		if(serverName == null || serverName.length() == 0)
		{
			throw new InfraException(null, "server name must be a valid string");
		}
		m_server = new LCServerData(serverName);
	}

	public LC(String product, String installation, String feature, LCServerData theServer) throws PssInternalException
	{
		m_productCode = product;
		m_installationCode = installation;
		m_featureCode = feature;
		m_server = theServer;
	}

	/**
	 * creates a license data using local server name
	 */
	public LC(String product, String installation, String feature) throws PssInternalException
	{
		m_productCode = product;
		m_installationCode = installation;
		m_featureCode = feature;
		m_server = new LCServerData(new SiteConfigParms().getLocalName());
	}

	/**
	 * Creates a license data from XML file.
	 * @throws PssInternalException
	 */
	public LC(Document doc) throws PssInternalException
	{
		Element main = doc.getRootElement();
		m_productCode = LCUtils.getSubElementText(main, ELEMENT_PRODUCT);
		m_installationCode = LCUtils.getSubElementText(main, ELEMENT_INSTALLATION);
		m_featureCode = LCUtils.getSubElementText(main, ELEMENT_FEATURE);
		Element server = main.getChild("server-data");
		m_server = new LCServerData(server);

		Element expiresE = main.getChild(ELEMENT_EXPIRES);
		if(expiresE != null)
		{
			// The element holds epoch milliseconds as text; "86400000" becomes one day after the
			// epoch, and non-numeric text throws NumberFormatException.
			long constTime = new Long(expiresE.getText()).longValue();
			m_expires = new Date(constTime);
		}

		Element serverLicE = main.getChild(ELEMENT_SERVER_LIC);
		if(serverLicE != null)
		{
			m_serverLicense = serverLicE.getText();
		}
		Element featureLicE = main.getChild(ELEMENT_FEATURE_LIC);
		if(featureLicE != null)
		{
			m_featureLicense = featureLicE.getText();
		}
	}

	public Document toDocument() throws PssInternalException
	{
		return toDocument(false);
	}


	/**
	 * avoidEmpty affects only the server element. Product, installation and feature are always
	 * written, while expiry and the two licenses are written only when set.
	 */
	public Document toDocument(boolean avoidEmpty) throws PssInternalException
	{
		Element main = new Element(ELEMENT_LICENSE);
		main.addContent(new Element(ELEMENT_PRODUCT).setText(m_productCode));
		main.addContent(new Element(ELEMENT_INSTALLATION).setText(m_installationCode));
		main.addContent(new Element(ELEMENT_FEATURE).setText(m_featureCode));
		if(m_server != null)
		{
			main.addContent(m_server.toElement(avoidEmpty));
		}
		if(m_expires != null)
		{
			// Written as epoch milliseconds, the form the Document constructor parses back.
			String dateString = String.valueOf(m_expires.getTime());
			main.addContent(new Element(ELEMENT_EXPIRES).setText(dateString));
		}

		if(m_serverLicense != null)
		{
			main.addContent(new Element(ELEMENT_SERVER_LIC).setText(m_serverLicense));
		}
		if(m_featureLicense != null)
		{
			main.addContent(new Element(ELEMENT_FEATURE_LIC).setText(m_featureLicense));
		}

		return new Document(main);
	}

	public String getKey()
	{
		// Example: product P, installation I, feature F and a server printing as S give "P_I_F_S";
		// LCCache uses this as the cache file name.
		return m_productCode + "_" + m_installationCode + "_" + m_featureCode + "_" + m_server.toString();
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid()
	{
		this.valid = true;
	}

	/**
	 * get the data from the DB, and check validity
	 */
	public void getFromDB() throws PssInternalException
	{
		// update the current server details in the DB
		if(!m_server.updateDB())
		{
			// A failed server update is only logged together with the license XML, and the lookup
			// continues.
			String licenseDetails = new XmlPrinter(toDocument()).toString();
			LCLogger.logWarning("1002401", "update server details failed", new Object[] {licenseDetails});
		}

		// check limits, if exceeded - do not get from DB
		if(new LicenseLimits().isExceeded())
		{
			// When limits are exceeded, no rows are read and the license fields keep their earlier
			// values.
			return;
		}

		getLicenseDataFromDB();
	}

	/**
	 * get data from the DB
	 */
	private void getLicenseDataFromDB() throws PssInternalException
	{
		QuickBind bind = new QuickBind();

		// run the query
		// order of the next lines is important
		bind.addTimeCurrent();
		// Values are bound by position into GetFeatureLicense, so the two current times precede
		// the four codes.
		bind.addTimeCurrent();
		bind.add(m_productCode);
		bind.add(m_installationCode);
		bind.add(m_server.toString());
		bind.add(m_featureCode);
		Element result = I3DbQuery.runAndCheck("GetFeatureLicense", "in_license.xml", bind.getVariables());
		// The result rows overwrite this object's server license, feature license and expiry
		// fields.
		analyzeResult(result);
	}

	/**
	 *  analyze result XML element
	 */
	private void analyzeResult(Element result) throws PssInternalException
	{
		// check number of rows
		if(LCUtils.affectedRows(result) == 0)
		{
			// With no rows, the fields and the valid flag stay as they were.
			LCLogger.logFine("no license found in INFRA DB");
			return;
		}

		// iterate the rows, get all the data
		Element rowset = result.getChild("rowset");
		LCUtils.checkNull(rowset, "rowset element not found");

		Iterator<?> rows = rowset.getChildren("row").iterator();
		while(rows.hasNext())
		{
			Element row = (Element)rows.next();
			// Rows are tried in order, and each row overwrites the license fields. The first
			// passing row stops the loop with its values kept; if none passes, the last row's
			// values remain.
			if(analyzeResultRow(row))
			{
				return;
			}
		}

		LCLogger.logFine("no valid license found in INFRA DB");
	}

	/**
	 *  analyze result of a single row. return true if found correct license
	 */
	private boolean analyzeResultRow(Element row) throws PssInternalException
	{
		LCUtils.checkNull(row, "row element not found");

		// get the fields
		Element serverLicE = row.getChild("SERVER_LICENSE");
		LCUtils.checkNull(serverLicE, "element server license not found");
		m_serverLicense = serverLicE.getText();

		Element featureLicE = row.getChild("FEATURE_LICENSE");
		LCUtils.checkNull(featureLicE, "element feature license not found");
		m_featureLicense = featureLicE.getText();

		Element expiresE = row.getChild("EXPIRE_DATE");
		LCUtils.checkNull(expiresE, "element expire date not found");
		// Parsed by LCUtils.stringToDate, unlike the epoch milliseconds used in the XML document
		// form.
		m_expires = LCUtils.stringToDate(expiresE.getText());

		// validate current row
		return checkCurrentRow();
	}

	/**
	 * validate the row values - check for valid license
	 */
	private boolean checkCurrentRow() throws PssInternalException
	{
		// This row check uses the local clock (remote time 0) and does not change the valid flag.
		String licId = checkServerLicense(m_serverLicense, m_productCode, m_installationCode, m_server);
		if(licId == null)
		{
			return false;
		}

		// check feature licence
		if(!checkFeatureLicense(m_featureLicense, m_featureCode, licId, 0))
		{
			return false;
		}
		return true;
	}

	/**
	 * get the next token if exist
	 */
	private static String getNextLicenseToken(StringTokenizerExtension ste)
	{
		String next;
		// A missing token becomes "", which checkValidity rejects, so a license with too few
		// tokens fails instead of throwing.
		if(ste.hasMoreTokens())
		{
			next = ste.nextToken();
		}
		else
		{
			next = "";
		}
		return next;
	}

	/**
	 * check the token if valid to the data
	 */
	private static boolean checkValidity(String src, String tgt)
	{
		// Example: the token "*" matches any code; "" fails even against an empty code; otherwise
		// "ABC" matches only "ABC".
		if(src.equals(ALL_DATA_VALID))
		{
			return true;
		}
		if(src.equals(""))
		{
			return false;
		}
		return src.equals(tgt);
	}

	/**
	 * parse a long from a string, 0 if not a number
	 */
	private static long getLongFromString(String LString)
	{
		try
		{
			// Non-numeric text such as "*" or "" yields 0, the epoch.
			return Long.parseLong(LString);
		}
		catch(Exception e)
		{
			return 0L;
		}
	}

	/**
	 * check date validity
	 */
	private static boolean checkValidityDate(String from, String to, Date dte)
	{
		// Bounds are inclusive epoch milliseconds. Example: from "1000", to "5000" accepts time
		// 3000 and rejects 6000. With from "*" only the upper bound is checked, and with to "*"
		// only the lower. If both are "*", the first branch compares against to parsed as 0.
		if(from.equals(ALL_DATA_VALID))
		{
			return getLongFromString(to) >= dte.getTime();
		}
		if(to.equals(ALL_DATA_VALID))
		{
			return getLongFromString(from) <= dte.getTime();
		}
		if(dte.getTime() > getLongFromString(to))
		{
			return false;
		}
		if(dte.getTime() < getLongFromString(from))
		{
			return false;
		}
		return true;
	}

	/**
	 * licensing validation.
	 */
	boolean validate() throws PssInternalException
	{
		// A remote time of 0 makes the date check use the local clock.
		valid = checkValid(m_serverLicense, m_featureLicense,
							m_productCode, m_installationCode,
							m_featureCode, m_server, 0);
		return valid;
	}

	boolean validate(long remoteTime) throws PssInternalException
	{
		valid = checkValid(m_serverLicense, m_featureLicense,
							m_productCode, m_installationCode,
							m_featureCode, m_server, remoteTime);
		return valid;
	}

	/**
	 * check validity of the server license. return feature license id
	 */
	private static String checkServerLicense(String serverLicense, String productCode, String installationCode, LCServerData server) throws PssInternalException
	{
		//server License validity
		if(serverLicense == null)
		{
			// A null license fails before any decryption is attempted.
			LCLogger.logFine("INVALID: server license is null");
			return null;
		}
		// Token order: license id, product code, installation code, then four server tokens.
		String DEcriptedData = new I3Encrypt().decrypt(serverLicense);
		StringTokenizerExtension ste = new StringTokenizerExtension(DEcriptedData,DATA_DELIMITER);

		// check feature-id
		String LicId = getNextLicenseToken(ste);

		// check public parts
		String licProductCode = getNextLicenseToken(ste);
		if(!checkValidity(licProductCode,productCode))
		{
			LCLogger.logFine("INVALID: product Code. need(" + productCode + ") got(" + licProductCode + ")");
			return null;
		}
		String licInstallationCode = getNextLicenseToken(ste);
		if(!checkValidity(licInstallationCode, installationCode))
		{
			LCLogger.logFine("INVALID: installation Code. need (" + installationCode +
					           ") got(" + licInstallationCode + ")");
			return null;
		}

		// Arguments are evaluated left to right, so the four tokens reach isServerValid in license
		// order.
		if(!server.isServerValid(getNextLicenseToken(ste), getNextLicenseToken(ste),
				 				getNextLicenseToken(ste), getNextLicenseToken(ste)))
		{
			LCLogger.logFine("INVALID: Server data");
			return null;
		}
		// The id is compared with the feature license's first token; an id of "*" accepts any
		// feature id.
		return LicId;
	}

	/**
	 * check validity of the feature license
	 */
	public static boolean checkFeatureLicense(String featureLicense, String featureCode, String LicId, long remoteTime) throws PssInternalException
	{
		//Feature License Validity
		if(featureLicense == null)
		{
			LCLogger.logFine("INVALID: feature license is null");
			return false;
		}
		String DEcriptedData = new I3Encrypt().decrypt(featureLicense);
		StringTokenizerExtension ste = new StringTokenizerExtension(DEcriptedData,DATA_DELIMITER);
		// Token order: feature id, feature code, from date, to date.
		String licFeatureId = getNextLicenseToken(ste);
		if( !LicId.equals(ALL_DATA_VALID) && !licFeatureId.equals(LicId))
		{
			LCLogger.logFine("INVALID: Feature id is not correct. need(" + LicId + ") got(" + licFeatureId + ")");
			return false;
		}

		String licFeatureCode = getNextLicenseToken(ste);
		if(!checkValidity(licFeatureCode, featureCode))
		{
			LCLogger.logFine("INVALID: feature Code. need(" + featureCode + ") got(" + licFeatureCode + ")");
			return false;
		}
		String licFromDate = getNextLicenseToken(ste);
		String licToDate = getNextLicenseToken(ste);
		Date currentDate;
		// 0 selects the local clock; any other value is taken as the caller's epoch milliseconds.
		if(remoteTime == 0)
		{
			currentDate = new Date();
		}
		else
		{
			currentDate = new Date(remoteTime);
		}

		if(!checkValidityDate(licFromDate, licToDate, currentDate))
		{
			LCLogger.logFine("INVALID: license expires. from(" + licFromDate + ") to(" + licToDate + ")");
			return false;
		}
		return true;
	}

	/**
	 * checks the received license.
	 */
	public static boolean checkValid(String serverLicense, String featureLicense,
											String productCode, String installationCode,
											String featureCode, LCServerData server) throws PssInternalException
	{
		// Same check, using the local clock.
		return checkValid(serverLicense, featureLicense, productCode, installationCode, featureCode, server, 0);
	}

	public static boolean checkValid(String serverLicense, String featureLicense,
											String productCode, String installationCode,
											String featureCode, LCServerData server,
											long remoteTime) throws PssInternalException
	{

		LCLogger.logFine("validating license");

		// check server license
		String LicId = checkServerLicense(serverLicense, productCode, installationCode, server);
		// A null id means the server license failed, and the reason has already been logged.
		if(LicId == null)
		{
			return false;
		}

		// check feature license
		if(!checkFeatureLicense(featureLicense, featureCode, LicId, remoteTime))
		{
			return false;
		}

		LCLogger.logFine("license VALID!");

		// success
		return true;
	}
}
