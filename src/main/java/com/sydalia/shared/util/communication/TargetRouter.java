package com.sydalia.shared.util.communication;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * class is used to translate communication alias to routing data.
 * 
 */
public class TargetRouter
{
    /**
     * Shared by all instances; entries are never removed one by one, only dropped together by
     * clearCache().
     */
    static private volatile Hashtable<String, TargetRouterData> m_cache = new Hashtable<String, TargetRouterData>();

    // should client communicate with main or a specific server?
    static private volatile Boolean m_isRelayToMain = null;
    /**
     * Read only after isRelayToMain() has filled it; m_isRelayToMain is assigned after it, so a
     * non-null flag means the port was already set.
     */
    static private int m_relayToMainPort;

    private String m_product;
    private String m_serverFullName;
    private String m_serverAlias;
    private int m_baPort;
    private String m_alias;

    /**
     * 
     * @param code -
     *        address alias.
     * @throws PssInternalException
     *         database error
     */
    public TargetRouter(String code) throws PssInternalException
    {
        this.m_alias = code;

        // Prefixes are checked in this order, so an alias matching two of them takes the first
        // branch.
        if (this.m_alias.startsWith("/install_id/")){
            // get by installation id
            String id = this.m_alias.substring("/install_id/".length());
            getInstallation(id);
            return;
        }

        // get by product and code
        if (this.m_alias.startsWith("/product_n_code/")){

            String id = this.m_alias.substring("/product_n_code/".length());
            int pos = id.indexOf('/');
            if (pos == -1){
                throw new CommunicationException("could not interpretate communication alias:" + this.m_alias);
            }

            String name = id.substring(0, pos);
            String type = id.substring(pos + 1);

            getProductAndCode(name, type);
            return;
        }

        // get by server and code
        if (this.m_alias.startsWith("/server_n_code/")){

            String id = this.m_alias.substring("/server_n_code/".length());
            int pos = id.indexOf('/');
            if (pos == -1){
                throw new CommunicationException("could not interpretate communication alias:" + this.m_alias);
            }

            String name = id.substring(0, pos);
            String type = id.substring(pos + 1);

            getServerAndCode(name, type);
            return;
        }

        // get server id route
        if (this.m_alias.startsWith("/server_id/")){

            String id = this.m_alias.substring("/server_id/".length());

            getServerIdRoute(id);
            return;
        }

        // get main route
        if (this.m_alias.startsWith("/main")){
            getMainRoute();
            return;
        }

        // get server and port
        if (this.m_alias.startsWith("/server_n_port/")){
            getServerAndPort();
            return;
        }

        // proxy
        if (this.m_alias.startsWith("/proxy/")){
            getProxyAdress();
            return;
        }

        // application name
        if (this.m_alias.startsWith("/application_name/")){
            getProxyAdressByApplicationName();
            return;
        }

        throw new CommunicationException("unknown communication alias prefix:" + this.m_alias);
    }

    /**
     * return targer router for application name
     * 
     * @throws PssInternalException
     */
    private void getProxyAdressByApplicationName() throws PssInternalException
    {
        // get from cache
        String key = this.m_alias;
        // The cache key is the whole alias, unlike the other lookups, which use only the part
        // after the prefix.
        if (getFromCache(key)){
            return;
        }

        TargetRouterData routerData = TargetRouterData.getRouterDataByAliasApplicationName(this.m_alias);
        this.m_serverAlias = routerData.getServerAlias();
        this.m_serverFullName = routerData.getAddress();
        this.m_baPort = routerData.getMainPort();
        this.m_product = routerData.getProduct();

        saveToCache(key);
    }

    /**
     * check proxy alias and save to cache
     * 
     * @throws PssInternalException
     */
    private void getProxyAdress() throws PssInternalException
    {
        // get from cache
        String key = this.m_alias;
        if (getFromCache(key)){
            return;
        }

        // check for complex alias
        TargetRouterData data = getComplexProxyAliasData();
        // A proxy alias that carries a secondary alias is resolved through AliasTranslator first;
        // only a plain proxy id goes to the database.
        if (data == null){
            // get for plain alias
            data = TargetRouterData.getRouterDataByAliasProxy(this.m_alias);
        }

        this.m_serverAlias = data.getServerAlias();
        this.m_serverFullName = data.getAddress();
        this.m_baPort = data.getMainPort();
        this.m_product = data.getProduct();

        saveToCache(key);
    }

    /**
     * check if alias starts with the complex proxy type
     * 
     * @param alias
     * @return complex proxy type or null if not found. for example for
     *         '/proxy/infra_installation/main' return '/proxy/infra_installation'
     * @throws PssInternalException
     */
    static public String getComplexProxyAlias(String alias) throws PssInternalException
    {
        // must start by proxy
        if (!alias.startsWith("/proxy/")){
            return null;
        }

        // must contain some secondary alias
        if (alias.contains("/product_n_code/") == false && alias.contains("/server_n_code/") == false
                && alias.contains("/install_id/") == false && alias.contains("/server_n_port/") == false
                && alias.contains("/server_id/") == false && alias.contains("/main") == false){
            // A secondary alias is recognised anywhere in the string, so these checks match it
            // even if it is not right after the proxy id.
            return null;
        }

        // return only type
        StringTokenizer token = new StringTokenizer(alias, "/");
        // For "/proxy/infra_installation/main" the first token is "proxy" and the second is
        // "infra_installation", giving "/proxy/infra_installation".
        String proxyAlias = token.nextToken(); // proxy
        proxyAlias = "/proxy/" + token.nextToken();
        return proxyAlias;
    }

    /**
     * check if it is a formated complext proxy alias, for
     * example:<strong>/proxy/infra_installation/product_n_code/IN/RELEASE_CONTROL</strong>.
     * if so, resolve the secondary alias through the proxy. if not complex
     * alias then return null.<br>
     * tihs method is based on <strong>getComplexProxyAlias</strong>.
     * 
     * @return routing data or null
     * @throws PssInternalException
     */
    public TargetRouterData getComplexProxyAliasData() throws PssInternalException
    {
        // is it start with complex proxy?
        String proxyAlias = getComplexProxyAlias(this.m_alias);
        if (proxyAlias == null){
            return null;
        }

        // remove proxy prefix from alias
        String otherAlias = this.m_alias.substring(proxyAlias.length());

        // resolve other alias using alias translator
        AliasTranslator aliasTranslator = new AliasTranslator(otherAlias, proxyAlias);
        TargetRouterData data = aliasTranslator.getRoutingData();

        return data;
    }

    /**
     * get route by server name and port
     * 
     * @throws CommunicationException
     *         error
     */
    private void getServerAndPort() throws CommunicationException
    {
        // the target is given directly as server name and port, so there is no
        // real address translation: /server_n_port/<server>/<port>
        String id = this.m_alias.substring("/server_n_port/".length());
        int pos = id.indexOf('/');
        if (pos == -1){
            throw new CommunicationException("could not interpretate communication alias:" + this.m_alias);
        }

        String name = id.substring(0, pos);
        String port = id.substring(pos + 1);

        // set server full name as server name
        this.m_serverFullName = name;
        this.m_serverAlias = this.m_serverFullName;
        // Throws NumberFormatException, not CommunicationException, when the part after the last
        // slash is not a number.
        this.m_baPort = Integer.parseInt(port);
    }

    /**
     * does client should communitcate with main? return true if should
     * communciate with main and false if client should communicate directly
     * with other machine 
     * 
     * @return true for relay to main
     * @throws PssInternalException
     */
    private boolean isRelayToMain() throws PssInternalException
    {
        if (m_isRelayToMain == null){
            // The port is set before the flag, so a thread that sees a non-null flag also reads a
            // set port.
            m_relayToMainPort = QuickRegistry.getValueInt("/registry/products/infrastructure/relay/settings/port");
            m_isRelayToMain = QuickRegistry.getValueBoolean("/registry/products/infrastructure/relay/settings/active");
        }

        return m_isRelayToMain;
    }

    /**
     * main route. if relay registery key is set, get installation details by
     * product code and installation code and use the relay port, otherwise use
     * main full name and port.
     * 
     * @throws PssInternalException
     */
    private void getMainRoute() throws PssInternalException
    {
        // if relay is installed. route to main via installation
        if (isRelayToMain()){
            // get installation information
            Hashtable<String, String> hash = new Hashtable<String, String>();
            hash.put("product_code", RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
            hash.put("installation_code", InstallationCode.FOCAL.getCode());
            // The row's product is replaced below, and its port is replaced by the relay port.
            getParms("GetInstallationDetailsByProdAndInstallType", hash, null);

            // overwrite port for master
            this.m_baPort = m_relayToMainPort;
        }
        else{
            // use main route

            // assure main has values
            this.m_serverFullName = MainRegistryDetails.getInstance().getMainHost();
            this.m_serverAlias = this.m_serverFullName;
            // The alias is set before the check, so on failure the fields are left partly filled;
            // the exception is marked not to log, as this is expected before main starts.
            if (this.m_serverFullName == null || this.m_serverFullName.length() == 0){
                CommunicationException e = new CommunicationException("main initialize not done yet");
                e.setPerformLog(false);
                throw e;
            }
            this.m_baPort = MainRegistryDetails.getInstance().getMainPort();
        }

        // The product is always the infrastructure code on this route, whatever the query
        // returned; the main route is never cached.
        this.m_product = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();
    }

    /**
     * get routing data by installation it
     * 
     * @param id -
     *        installation id
     * @throws PssInternalException
     *         database error
     */
    private void getInstallation(String id) throws PssInternalException
    {
        // get from cache
        if (getFromCache(id)){
            return;
        }

        // not in cache
        Hashtable<String, String> hash = new Hashtable<String, String>();
        hash.put("installation_id", id);
        getParms("GetInstallationDetailsByInstallationId", hash, null);
        saveToCache(id);
    }

    /**
     * get by product code and installation code
     * 
     * @param name -
     *        product code
     * @param code -
     *        installation code
     * @throws PssInternalException
     *         error
     */
    private void getProductAndCode(String name, String code) throws PssInternalException
    {
        // get from cache
        String key = name + "/" + code;
        if (getFromCache(key)){
            return;
        }

        // not in cache
        PmdbManager manager = PmdbManager.getInstance();
        if (manager.isReady()){

            // PMDB is ready, search PMDB

            Hashtable<String, String> hash = new Hashtable<String, String>();
            hash.put("product_code", name);
            hash.put("installation_code", code);
            getParms("GetInstallationDetailsByProdAndInstallType", hash, null);
        }
        else{

            // PMDB is not ready, do not search PMDB,
            // just return main data
            DbServer server = manager.getServer(null);
            this.m_serverAlias = server.getName();
            this.m_serverFullName = server.getFullName();
            this.m_baPort = server.getPort();
            this.m_product = RegisteredProductInfrastructure.PRODUCT_CODE.getCode();
        }

        saveToCache(key);
    }

    /**
     * get route from server name and code
     * 
     * @param name -
     *        db server name
     * @param code -
     *        precise server type
     * @throws PssInternalException
     *         database error
     */
    private void getServerAndCode(String name, String code) throws PssInternalException
    {
        // get from cache
        String key = name + "/" + code;
        if (getFromCache(key)){
            return;
        }

        // not in cache
        Hashtable<String, String> hash = new Hashtable<String, String>();
        hash.put("server_name", name);
        // The query always looks up the "IN" installation on the server; the product in the result
        // is then replaced by the requested code.
        hash.put("product_code", "IN");
        getParms("GetInstallationDetailsByInstallTypeAndServerName", hash, code);
        saveToCache(key);
    }

    /**
     * get route to server id
     * 
     * @param id -
     *        server_id
     * @throws PssInternalException
     *         database error
     */
    private void getServerIdRoute(String id) throws PssInternalException
    {
        // get from cache
        String key = "id/" + id;
        if (getFromCache(key)){
            return;
        }

        // not in cache
        Hashtable<String, String> hash = new Hashtable<String, String>();
        hash.put("server_id", id);
        getParms("GetInstallationDetailsByServerId", hash, null);
        saveToCache(key);
    }

    /**
     * return relevant parameters for query
     * 
     * @param name
     *        query name
     * @param hash
     * @param alternateProduct
     *        - replace result product with this, if not null
     * @throws PssInternalException
     */
    private void getParms(String name, Hashtable<String, String> hash, String alternateProduct) throws PssInternalException
    {
        I3DbQuery query = new I3DbQuery(name, "in_communication.xml", hash);
        // Only the first row is used when the query returns several.
        if (query.countAffectedRows() == 0){
            throw new CommunicationException("alias not found (" + this.m_alias + ")");
        }
        query.skipToNextRow();

        this.m_serverAlias = query.getCurrentRowColumnValue("SERVER_NAME");
        this.m_serverFullName = query.getCurrentRowColumnValue("SERVER_FULL_NAME");
        this.m_baPort = query.getCurrentRowColumnValueAsInteger("SERVER_PORT");
        this.m_product = query.getCurrentRowColumnValue("PRODUCT_CODE");

        // used for overwriting result product code
        if (alternateProduct != null){
            this.m_product = alternateProduct;
        }
    }

    /**
     * save current result to cache
     * 
     * @param key
     */
    private void saveToCache(String key)
    {
        TargetRouterData data = new TargetRouterData(this.m_product, this.m_serverAlias, this.m_serverFullName, this.m_baPort);
        m_cache.put(key, data);
    }

    /**
     * get from cache. set current object data and return true. if not in cache
     * return false
     * 
     * @param key
     *        alias
     * @return true if found in cache
     */
    private boolean getFromCache(String key)
    {
        // alias not found
        if (!m_cache.containsKey(key)){
            return false;
        }

        // get from cache
        TargetRouterData data = m_cache.get(key);
        this.m_serverAlias = data.getServerAlias();
        this.m_serverFullName = data.getAddress();
        this.m_baPort = data.getMainPort();
        this.m_product = data.getProduct();
        return true;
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
        return this.m_baPort;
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
     * remove alias cache from memory
     */
    static public void clearCache()
    {
        // The cache is replaced, not cleared, so a thread still holding the old table does not see
        // entries removed while it reads.
        m_cache = new Hashtable<String, TargetRouterData>();
        m_isRelayToMain = null;
    }
}
