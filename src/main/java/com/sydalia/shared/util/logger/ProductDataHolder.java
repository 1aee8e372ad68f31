/*
 * Plain holder for the server, product, installation, instance and technology values a logger is
 * tagged with. getProductName is the only derived value: it maps the product code to a display
 * name through the translator constants that LoggerUpdate loads.
 */
package com.sydalia.shared.util.logger;

public class ProductDataHolder
{
    private String m_localServerName;
    private String m_serverName;
    private String m_productCode;
    private String m_installationCode;
    private String m_instanceName;
    private String m_technologyCode;

    /**
     * The argument order differs from the field order: serverName comes first and localServerName
     * second, matching the callers in LoggerUpdate and PssLogRecord.
     */
    public ProductDataHolder( String serverName, String localServerName , String productCode, String installationCode , String instanceName, String technologyCode)
    {
        m_serverName = serverName;
        m_productCode = productCode ;
        m_installationCode  = installationCode ;
        m_instanceName = instanceName;
        m_technologyCode = technologyCode;
        m_localServerName = localServerName;
    }


    public void setServerName(String _serverName)
    {
        m_serverName = _serverName;
    }

    public void setLocalServerName(String localServerName)
    {
        m_localServerName = localServerName;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    public String getLocalServerName()
    {
        return m_localServerName;
    }


    public void setProductCode (String productCode)
    {
        m_productCode = productCode;
    }

    public String getProductCode ()
    {
        return  m_productCode;
    }
    public void setInstallationCode(String installationCode)
    {
        m_installationCode = installationCode;
    }

    public String getInstallationCode()
    {
        return  m_installationCode;
    }
    public void setInstanceName(String instanceName)
    {
        m_instanceName = instanceName;
    }

    public String getInstanceName()
    {
        return  m_instanceName;
    }
    /**
     * Looks the product code up in LogResourceTranslator.m_consts, which is filled from the
     * "product-name" and "expand-string" sections. It returns null when the code is null or has no
     * entry, and before those constants are loaded.
     */
    public String getProductName ()
    {
    	String ProductName = null;

    	if ( m_productCode != null )
    	{
    		ProductName = LogResourceTranslator.m_consts.get(m_productCode);
    	}

        return  ProductName;
    }
    public void setTechnologyCode(String technologyCode)
    {
        m_technologyCode = technologyCode;
    }

    public String getTechnologyCode()
    {
        return  m_technologyCode;
    }
}
