package com.sydalia.shared.util.communication;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * router data
 * 
 */
public class TargetRouterData
{
    /**
     * These names are the XML element names read and written by the Document constructor and
     * toXml(), so changing one breaks the round trip between them.
     */
    static public final String PRODUCT = "product";
    static public final String SERVER_ALIAS = "server-alias";
    static public final String FULL_NAME = "host";
    static public final String MAIN_PORT = "communication-port";

    private String m_product;
    private String m_serverAlias;
    private String m_serverFullName;
    private int m_mainPort;

    /**
     * construct router data
     * 
     * @param product
     * @param serverAlias
     * @param serverFullName
     * @param port
     */
    public TargetRouterData(String product, String serverAlias, String serverFullName, int port)
    {
        this.m_product = product;
        this.m_mainPort = port;
        this.m_serverAlias = serverAlias;
        this.m_serverFullName = serverFullName;
    }

    /**
     * construt from xml
     * 
     * <pre>
     *   &lt;main&gt;
     *         &lt;product&gt;*product code*&lt;/product&gt;
     *         &lt;server-alias&gt;*server alias*&lt;/server-alias&gt;
     *         &lt;host&gt;*host*&lt;/host&gt;
     *         &lt;communication-port&gt;*port*&lt;/communication-port&gt;
     *   &lt;/main&gt;
     *    
     * </pre>
     * 
     * @param doc
     *        xml document
     */
    public TargetRouterData(Document doc)
    {
        Element main = doc.getRootElement();

        this.m_product = main.getChildText(PRODUCT);
        this.m_serverAlias = main.getChildText(SERVER_ALIAS);
        this.m_serverFullName = main.getChildText(FULL_NAME);
        // Throws NumberFormatException if the port element is missing or not a number.
        this.m_mainPort = Integer.parseInt(main.getChildText(MAIN_PORT));
    }

    /**
     * return class data to xml
     * 
     * @return xml
     */
    public Document toXml()
    {
        Element main = new Element("main");

        // product
        main.addContent(new Element(PRODUCT).setText(this.m_product));
        main.addContent(new Element(SERVER_ALIAS).setText(this.m_serverAlias));
        main.addContent(new Element(FULL_NAME).setText(this.m_serverFullName));
        // The port is always written as text, so a document from toXml() can be read back by the
        // Document constructor.
        main.addContent(new Element(MAIN_PORT).setText(Integer.toString(this.m_mainPort)));

        // doc
        return new Document(main);
    }

    /**
     * return full name
     * 
     * @return full name
     */
    public String getAddress()
    {
        return this.m_serverFullName;
    }

    /**
     * get server alias
     * 
     * @return server alias
     */
    public String getServerAlias()
    {
        return this.m_serverAlias;
    }

    /**
     * get main port
     * 
     * @return main port
     */
    public int getMainPort()
    {
        return this.m_mainPort;
    }

    /**
     * return product
     * 
     * @return product
     */
    public String getProduct()
    {
        return this.m_product;
    }

    /**
     * resolve proxy alais directly
     * 
     * @param alias
     * @return alias router data
     * @throws PssInternalException 
     */
    static public TargetRouterData getRouterDataByAliasProxy(String alias) throws PssInternalException
    {
        // get proxy id
        String proxyId = alias.substring("/proxy/".length());

        // get information parameters
        Parameters parameters = new Parameters();
        parameters.setParameter("proxy_id", proxyId);

        // get installation data
        I3DbQuery i3DbQuery = new I3DbQuery("GetInstallationDetailsByProxyId", "in_communication.xml", parameters);
        // The first row is used with no check for an empty result.
        i3DbQuery.skipToNextRow();

        String serverAlias = i3DbQuery.getCurrentRowColumnValue("SERVER_NAME");
        String serverFullName = i3DbQuery.getCurrentRowColumnValue("SERVER_FULL_NAME");
        int port = i3DbQuery.getCurrentRowColumnValueAsInteger("SERVER_PORT");
        // The product is always the infrastructure code, not a value from the query.
        String product = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();

        return new TargetRouterData(product, serverAlias, serverFullName, port);
    }

    /**
     * resolve application name alias directly
     * 
     * @param alias
     * @return alias router data
     * @throws PssInternalException 
     */
    static public TargetRouterData getRouterDataByAliasApplicationName(String alias) throws PssInternalException
    {
        // get application name
        String applicationName = alias.substring("/application_name/".length());

        // get information parameters
        Parameters parameters = new Parameters();
        parameters.setParameter("application_name", applicationName);

        // get installation data
        I3DbQuery i3DbQuery = new I3DbQuery("GetInstallationDetailsByApplicationName", "in_communication.xml", parameters);
        // As with the proxy lookup, only the first row is read and the product is fixed to the
        // infrastructure code.
        i3DbQuery.skipToNextRow();

        String serverAlias = i3DbQuery.getCurrentRowColumnValue("SERVER_NAME");
        String serverFullName = i3DbQuery.getCurrentRowColumnValue("SERVER_FULL_NAME");
        int port = i3DbQuery.getCurrentRowColumnValueAsInteger("SERVER_PORT");
        String product = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();

        return new TargetRouterData(product, serverAlias, serverFullName, port);
    }
}
