/*
 * Builds one license row either from an XML element, reading each column as child-element text, or
 * from a map of column name to value. Both constructors wrap the server name in a Server, build a
 * LicenseInformation from the same source and verify it before the object is usable. The XML form
 * takes its id from the "id" column, and the map form takes it from the verified license key.
 * loadToDB copies the license fields into a DbLicense and adds it unless an identical one is
 * already stored. listRetrievedLicense writes the same fields as one XML row, and getData turns
 * missing codes into "*".
 */
package com.sydalia.infra.license.core;

import com.sydalia.infra.db.DbLicense;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.HashMap;

import org.jdom.Element;

/**
 * A class that holds the details of a single feature result row.
 */

public class LicenseRow 
{   
    /**
     * Set by both constructors and only after verifyLicense has returned without throwing.
     */
    private LicenseInformation m_licenseInformation;
    // feature id
    private String m_id;
    
    /**
     * Constructor        
     * @param licenseRow - a data row, whose details must be retrieved and verified.     
     */
    public LicenseRow(Element licenseRow) throws PssInternalException
    {
        // Read before the license is built, so a missing id column fails with error 11273 before
        // any verification happens.
        m_id = getColumnValue(licenseRow, "id");
        
        // The Server gets only the name here; its other details stay empty and its proxy id stays
        // 0.
        m_licenseInformation = new LicenseInformation(new Server(getColumnValue(licenseRow, "server")), licenseRow);
        m_licenseInformation.verifyLicense();
    }

    public LicenseRow(HashMap<String, String> licenseRow) throws PssInternalException
    {
        // The map form names the server column SERVER_NAME, while the XML form uses "server".
        m_licenseInformation = new LicenseInformation(new Server(getColumnValue(licenseRow, "SERVER_NAME")), licenseRow);
        m_licenseInformation.verifyLicense();
        
        // The id is taken after verification, so a row that fails verification never gets an id.
        m_id = m_licenseInformation.getKey();
    }

    /**
     * Rejects only a missing value; an empty string is returned as is.
     */
    private String getColumnValue(HashMap<String, String> row, String columnName) throws PssInternalException
    {
        String columnValue = null;
        columnValue = row.get(columnName);
        validateColumnValue(columnValue, columnName);
                
        return columnValue;
    }
    
    private String getColumnValue(Element row, String columnName) throws PssInternalException
    {
        String columnValue = null;
        // getChildText gives null when the child element is absent, which validateColumnValue then
        // turns into error 11273.
        columnValue = row.getChildText(columnName);
        validateColumnValue(columnValue, columnName);
                
        return columnValue;
    }
    
    private void validateColumnValue(String columnValue, String columnName) throws PssInternalException
    {
        if (columnValue == null)
        {
            InfraException e = new InfraException(11273, "missing column");
            e.setParameter("column", columnName);
            throw e;
        }  
    }
    
    /**
     * load a retrieved licence to DB.
     */
    public void loadToDB() throws PssInternalException
    {
        DbLicense license = new DbLicense();
        addNewLicenseParameters(license);

        // An identical stored license makes the load a no-op, so loading the same row twice adds
        // it once.
        if(license.existsIdentical()) return;

        try
        {
            license.add();
        }
        catch(Exception e)
        {
            // Any failure from add is rethrown as an InfraException that carries the license
            // description as its "license" parameter.
            InfraException infraException = new InfraException(e,"load license failed");
            infraException.setErrorNumberIfNotSet(11274);
            infraException.setParameter("license", m_licenseInformation.toString());
            throw infraException;
        }
    }

    private void addNewLicenseParameters(DbLicense license) throws PssInternalException
    {
        license.setServer(m_licenseInformation.getServerName());
        license.setProduct(getData(m_licenseInformation.getProductCode()));
        license.setInstallation(getData(m_licenseInformation.getInstallationCode()));
        license.setAgentDetailsEncrypted(m_licenseInformation.getEncryptedAgentDetails());
        license.setFeature(getData(m_licenseInformation.getFeatureCode()));
        // Both dates go through DbField to get the time value the database record stores.
        license.setExpirationDate(new DbField(m_licenseInformation.getExpirationDate()).getTime());
        license.setFromDate(new DbField(m_licenseInformation.getFromDate()).getTime());
        license.setFeatureEncrypted(m_licenseInformation.getEncryptedLicenseFeature());
    }  
    
	public void listRetrievedLicense(PrintStream output)
	{
        StringBuffer buffer = new StringBuffer();
        buffer.append(XmlStreamWriter.getXmlTagStart("row", null));
        // m_id is written twice, once as feature-id and again as id.
        buffer.append(XmlStreamWriter.getXmlElement("feature-id", m_id, null, false));
		buffer.append(XmlStreamWriter.getXmlElement("feature-code", getData(m_licenseInformation.getFeatureCode()), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("from-date", m_licenseInformation.getFromDate(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("expiration-date", m_licenseInformation.getExpirationDate(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("feature-license", m_licenseInformation.getEncryptedLicenseFeature(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("id", m_id, null, false));
		buffer.append(XmlStreamWriter.getXmlElement("server", m_licenseInformation.getServerName(), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("product", getData(m_licenseInformation.getProductCode()), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("installation", getData(m_licenseInformation.getInstallationCode()), null, false));
		buffer.append(XmlStreamWriter.getXmlElement("license", m_licenseInformation.getEncryptedAgentDetails(), null, false));
		buffer.append(XmlStreamWriter.getXmlTagEnd("row"));
		
		output.println(buffer.toString());
	}   

	/**
	 * A null code is written as "*" both in the database record and in the XML listing.
	 */
	public static String getData(Code code)
	{
	    if(code == null)
	    {
	        return "*";
	    }
	    
	    return code.getCode();
	}
	
    public static String getData(String code)
    {
        if(code == null)
        {
            return "*";
        }
        
        return code;
    }
}
