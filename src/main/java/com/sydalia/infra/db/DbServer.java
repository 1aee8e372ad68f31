/*
 * Maps one server row to an object and back. loadObject parses the row's column strings into typed
 * fields, and fillObjectProperties writes those fields out as query parameters under the same
 * column keys, converting booleans with DbField.toIndication. Every getter and setter calls the
 * inherited load() before it touches its field. The static finders bind lookup values into named
 * queries from the XML file through loadByQuery, which returns a key-only DbServer built from the
 * first matching row's id, or else null or an exception, depending on isMandatory. While
 * PmdbManager reports not ready, loadByQuery and loadById return the server from PmdbManager
 * instead of querying.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbServer extends DatabaseObjectKeyInteger
{
    private static final String QUERIES_FILE = "in_db_server_new.xml";
    /**
     * These keys do double duty: loadObject reads row values under them, and fillObjectProperties
     * sets parameters under them. ID is also the id field name and the column read from finder
     * rows.
     */
    public static final String ID = "SERVER_ID";
    public static final String PROXY = "SERVER_PROXY";
    public static final String NAME = "SERVER_NAME";


    private static final String FULL_NAME = "SERVER_FULL_NAME";
    private static final String PORT = "SERVER_PORT";
    private static final String HOME = "SERVER_HOME";
    private static final String FLAVOR = "SERVER_FLAVOR";
    private static final String TYPE = "SERVER_OS";
    private static final String VERSION = "SERVER_VERSION";
    private static final String CLEAN_VERSION = "SERVER_CLEAN_VERSION";
    private static final String MODEL = "SERVER_MODEL";
    private static final String CPUS = "SERVER_CPUS";
    private static final String CORES = "SERVER_CORES";
    private static final String BITS = "SERVER_BITS";
    private static final String RELAY = "SERVER_RELAY";
    private static final String BIND = "SERVER_BIND";
    private static final String CONSUMER = "SERVER_CONSUMER";
    private static final String CONSUME_TARGET = "SERVER_CONSUME_TARGET";
    private static final String SSL = "SERVER_SSL";
    private static final String SSL_PORT = "SERVER_SSL_PORT";
    private static final String VM = "SERVER_VM";
    private static final String ENABLED = "SERVER_ENABLED";
    public static final String MONITORED = "SERVER_MONITORED";
    private static final String JRE = "SERVER_JRE";
    private static final String DELETED = "SERVER_DELETED";

    /**
     * Each field mirrors one column key above. loadObject fills it from a row and
     * fillObjectProperties writes it back, so a new column needs an entry in both methods.
     */
    private String m_name;
    private String m_fullName;
    private String m_cleanVersion;
    private int m_port;
    private String m_installationFolder;
    private OsFlavor m_osFlavor;
    private OsType m_osType;
    private OsVersion m_osVersion;
    private String m_osHardwareModel;
    private int m_cpus;
    private int m_cores;
    private int m_bits;
    private boolean m_relay;
    private boolean m_bind;
    private boolean m_consumer;
    private String m_consumeTarget;
    private boolean m_ssl;
    private boolean m_vm;
    private boolean m_enabled;
    private boolean m_jre;
    private boolean m_deleted;
    private DbProxy m_proxy;
    private boolean m_monitored;
    private int m_sslPort;

    public DbServer(HashMap<String, String> dbResult, String keyName) throws PssInternalException
    {
        super(dbResult, keyName);
    }

    /**
     * This constructor is for creating and not existing db server
     * @throws PssInternalException
     */
    public DbServer() throws PssInternalException{
        super();
    }
    /**
     * This constructor is for existing db server (it later enables retrieving the other properties of the server)
     * @param key the server id
     * @param isNew is a new server (not existing in the DB)
     */
    public DbServer(int key, boolean isNew)
    {
        super(key, isNew);
    }

    @Override
    protected boolean isUpdatable()
    {
        return true;
    }

    @Override
    protected String getQueriesFile()
    {
        return QUERIES_FILE;
    }

    @Override
    protected String getIdField()
    {
        return ID;
    }

    /**
     * Copies the text columns as they are. PORT, CPUS, BITS, CORES, PROXY and SSL_PORT go through
     * Integer.parseInt, so a null or non-numeric value in any of them throws NumberFormatException
     * and stops the load. It returns true on every path that does not throw.
     */
    @Override
    protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion updateVersion) throws PssInternalException
    {
        m_name = dbResult.get(NAME);
        m_fullName = dbResult.get(FULL_NAME);
        m_cleanVersion = dbResult.get(CLEAN_VERSION);
        m_port = Integer.parseInt(dbResult.get(PORT));
        m_installationFolder = dbResult.get(HOME);
        String flavor = dbResult.get(FLAVOR);
        // Flavor and OS type are looked up by their stored database name through new factory
        // instances; fillObjectProperties writes getDbName() back, so the two directions use the
        // same name.
        m_osFlavor = new FactoryOsFlavor().getByDbName(flavor);
        String type = dbResult.get(TYPE);
        m_osType = new FactoryOsType().getByDbName(type);
        m_osVersion = new OsVersion(dbResult.get(VERSION));
        m_osHardwareModel = dbResult.get(MODEL);
        String cpu = dbResult.get(CPUS);
        m_cpus = Integer.parseInt(cpu);
        String bits = dbResult.get(BITS);
        m_bits = Integer.parseInt(bits);
        // Indicator columns become booleans through DbField.getIndication, the reverse of
        // DbField.toIndication in fillObjectProperties.
        m_relay = new DbField(dbResult.get(RELAY)).getIndication();
        m_enabled = new DbField(dbResult.get(ENABLED)).getIndication();
        m_deleted = new DbField(dbResult.get(DELETED)).getIndication();
        String monitored = dbResult.get(MONITORED);
        m_monitored = new DbField(monitored).getIndication();
        String cores = dbResult.get(CORES);
        m_cores = Integer.parseInt(cores);
        m_jre = new DbField(dbResult.get(JRE)).getIndication();
        // Only the proxy id is read from the row. The DbProxy is created from that id with isNew
        // false, the same way the finders below create servers.
        int proxyId = Integer.parseInt(dbResult.get(PROXY));
        m_proxy = new DbProxy(proxyId,false);
        m_bind = new DbField(dbResult.get(BIND)).getIndication();
        m_consumer = new DbField(dbResult.get(CONSUMER)).getIndication();
        m_consumeTarget = dbResult.get(CONSUME_TARGET);
        // The null arrives here as a marker value rather than Java null; fillObjectProperties
        // passes the field back through wrapNullable, so an unset target survives a load-and-save.
        if (new DbField(m_consumeTarget).isDbNull()) { //remove it (it is just indication that there NULL in the db)
            m_consumeTarget = null;
        }
        m_ssl = new DbField(dbResult.get(SSL)).getIndication();
        m_sslPort = Integer.parseInt(dbResult.get(SSL_PORT));
        m_vm = new DbField(dbResult.get(VM)).getIndication();

        return true;
    }

    /**
     * The reverse of loadObject: each field is set under its column key. m_osFlavor, m_osType,
     * m_osVersion and m_proxy are dereferenced, so a server whose fields were neither set nor
     * loaded throws NullPointerException here. isWithUnknown only affects CONSUME_TARGET, through
     * wrapNullable.
     */
    @Override
    protected void fillObjectProperties(Parameters dbQueryProperties, boolean isWithUnknown) throws PssInternalException
    {
        dbQueryProperties.setParameter(NAME, m_name);
        dbQueryProperties.setParameter(FULL_NAME,m_fullName);
        dbQueryProperties.setParameter(CLEAN_VERSION,m_cleanVersion);
        dbQueryProperties.setParameter(PORT, m_port);
        dbQueryProperties.setParameter(HOME,m_installationFolder);
        dbQueryProperties.setParameter(FLAVOR, m_osFlavor.getDbName());
        dbQueryProperties.setParameter(TYPE, m_osType.getDbName());
        dbQueryProperties.setParameter(VERSION, m_osVersion.toString());
        dbQueryProperties.setParameter(MODEL, m_osHardwareModel);
        dbQueryProperties.setParameter(CPUS, m_cpus);
        dbQueryProperties.setParameter(CORES, m_cores);
        dbQueryProperties.setParameter(BITS,m_bits);
        dbQueryProperties.setParameter(RELAY, DbField.toIndication(m_relay));
        dbQueryProperties.setParameter(BIND, DbField.toIndication(m_bind));
        dbQueryProperties.setParameter(CONSUMER, DbField.toIndication(m_consumer));
        dbQueryProperties.setParameter(CONSUME_TARGET, DbField.wrapNullable(m_consumeTarget, isWithUnknown));
        dbQueryProperties.setParameter(SSL, DbField.toIndication(m_ssl));
        dbQueryProperties.setParameter(SSL_PORT, m_sslPort);
        dbQueryProperties.setParameter(VM, DbField.toIndication(m_vm));
        dbQueryProperties.setParameter(ENABLED, DbField.toIndication(m_enabled));
        dbQueryProperties.setParameter(MONITORED, DbField.toIndication(m_monitored));
        dbQueryProperties.setParameter(JRE, DbField.toIndication(m_jre));
        dbQueryProperties.setParameter(PROXY, m_proxy.getId());
        // This flag is passed through toIndication as the other boolean columns are.
        dbQueryProperties.setParameter(DELETED, DbField.toIndication(m_deleted));
    }

    /**
     * Like every accessor below, this calls load() before reading, which is why even a plain
     * getter declares PssInternalException.
     */
    public boolean getIsDeleted() throws PssInternalException {
        load();
        return m_deleted;
    }

    /**
     * Setters call load() before assigning, so whatever load() fills in happens first, and the new
     * value is the one left in the field.
     */
    public void setName(String name) throws PssInternalException
    {
        load();
        this.m_name = name;
    }

    public String getName() throws PssInternalException
    {
        load();
        return m_name;
    }

    public void setFullName(String name) throws PssInternalException
    {
        load();
        this.m_fullName = name;
    }

    public String getFullName() throws PssInternalException
    {
        load();
        return m_fullName;
    }

    public void setCleanVersion(String version) throws PssInternalException
    {
        load();
        this.m_cleanVersion = version;
    }

    public String getCleanVersion() throws PssInternalException
    {
        load();
        return m_cleanVersion;
    }

    /**
     * Stores the given reference. fillObjectProperties later writes only its id, so a null proxy
     * fails there rather than here.
     */
    public void setProxy(DbProxy dbProxy) throws PssInternalException
    {
        load();
        this.m_proxy = dbProxy;
    }

    public DbProxy getProxy() throws PssInternalException {
        load();
        return m_proxy;
    }

    public void setBind(boolean bind) throws PssInternalException
    {
        load();
        this.m_bind = bind;
    }

    public boolean getBind() throws PssInternalException
    {
        load();
        return m_bind;
    }

    public void setVm(boolean vm) throws PssInternalException
    {
        load();
        this.m_vm = vm;
    }

    public boolean getVm() throws PssInternalException
    {
        load();
        return m_vm;
    }

    public void setConsumer(boolean consumer) throws PssInternalException
    {
        load();
        this.m_consumer = consumer;
    }

    public boolean getConsumer() throws PssInternalException
    {
        load();
        return m_consumer;
    }

    public boolean getSsl() throws PssInternalException {
        load();
        return m_ssl;
    }

    public void setSsl(boolean ssl) throws PssInternalException {
        load();
        this.m_ssl = ssl;
    }

    public int getSslPort() throws PssInternalException {
        load();
        return m_sslPort;
    }

    public void setSslPort(int sslPort) throws PssInternalException {
        load();
        this.m_sslPort = sslPort;
    }

    /**
     * A null target is accepted and is later written through wrapNullable rather than as a plain
     * value.
     */
    public void setConsumeTarget(String consumeTarget) throws PssInternalException
    {
        load();
        this.m_consumeTarget = consumeTarget;
    }

    public String getConsumeTarget() throws PssInternalException
    {
        load();
        return m_consumeTarget;
    }

    public void setRelay(boolean relay) throws PssInternalException
    {
        load();
        this.m_relay = relay;
    }

    public boolean getRelay() throws PssInternalException
    {
        load();
        return m_relay;
    }

    public void setEnabled(boolean enabled) throws PssInternalException
    {
        load();
        this.m_enabled = enabled;
    }

    public boolean getEnabled() throws PssInternalException
    {
        load();
        return (m_enabled);
    }

    /**
     * The argument sets m_monitored, not m_enabled.
     */
    public void setMonitored(boolean enabled) throws PssInternalException
    {
        load();
        m_monitored = enabled;
    }

    public boolean getMonitored() throws PssInternalException {
        load();
        return m_monitored;
    }

    public void setJre(boolean jre) throws PssInternalException
    {
        load();
        this.m_jre = jre;
    }

    public boolean getJre() throws PssInternalException
    {
        load();
        return m_jre;
    }

    public void setInstallationFolder(String folder) throws PssInternalException
    {
        load();
        this.m_installationFolder = folder;
    }

    public String getInstallationFolder() throws PssInternalException
    {
        load();
        return m_installationFolder;
    }

    public void setPort(int port) throws PssInternalException
    {
        load();
        this.m_port = port;
    }

    public int getPort() throws PssInternalException {
        load();
        return m_port;
    }

    public void setOsFlavor(OsFlavor flavor) throws PssInternalException
    {
        load();
        this.m_osFlavor = flavor;
    }

    public OsFlavor getOsFlavor() throws PssInternalException {
        load();
        return m_osFlavor;
    }

    public void setOsType(OsType type) throws PssInternalException {
        load();
        m_osType = type;
    }

    public OsType getOsType() throws PssInternalException {
        load();
        return m_osType;
    }

    public void setOsVersion(OsVersion osVersion) throws PssInternalException {
        load();
        m_osVersion = osVersion;
    }

    public OsVersion getOsVersion() throws PssInternalException {
        load();
        return m_osVersion;
    }

    public void setOsHardwareModel(String osHardwareModel) throws PssInternalException {
        load();
        m_osHardwareModel = osHardwareModel;
    }

    public String getOsHardwareModel() throws PssInternalException {
        load();
        return m_osHardwareModel;
    }

    public void setCpus(int cpus) throws PssInternalException {
        load();
        m_cpus = cpus;
    }

    public int getCpus() throws PssInternalException {
        load();
        return m_cpus;
    }

    public void setCores(int cores) throws PssInternalException {
        load();
        m_cores = cores;
    }

    public int getCores() throws PssInternalException {
        load();
        return m_cores;
    }

    public void setBits(int bits) throws PssInternalException {
        load();
        m_bits = bits;
    }

    public int getBits() throws PssInternalException {
        load();
        return m_bits;
    }


    @Override
    protected boolean isBindVariables() {
        return true;
    }

    /**
     * Shared by all the single-server finders that look up by name. serverName is used only for
     * the not-ready PMDB lookup and for the error parameter; the query itself sees only
     * bindVariables.
     */
    private static DbServer loadByQuery(String queryId, QuickBind bindVariables, boolean isMandatory,
                                        String serverName) throws PssInternalException {
        PmdbManager pmdbManager = PmdbManager.getInstance();
        // In this branch the bind variables and isMandatory are ignored, so even a mandatory
        // lookup returns whatever getServer returns.
        if (!pmdbManager.isReady()) { //if not ready means that we are in init stage => using PMDB instead direct DB
            return pmdbManager.getServer(serverName);
        }
        I3DbQuery query = new I3DbQuery(queryId, QUERIES_FILE, bindVariables.getVariables());
        // No row found: with isMandatory the caller gets a DatabaseException, otherwise null. For
        // example, loadByNameGlobal("x", true, false) with no match returns null.
        if (!query.skipToNextRow()) {
            if (isMandatory) {
                DatabaseException exception = new DatabaseException(null, "server not found");

                // The error number and server parameter are set only when a name was given; the
                // bind values are added to the log in every case.
                if (serverName != null) {
                    exception.setErrorNumber(17595);
                    exception.setParameter("server", serverName);
                }
                exception.addLogAdditionalParameter(bindVariables);
                throw exception;
            }
            return null;
        }
        // Only the first row's id is used, and any further matching rows are ignored.
        // loadByNameIfOnlyOne, by contrast, returns null when there are duplicates. The result is
        // key-only, with isNew false.
        Integer id = query.getCurrentRowColumnValueAsInteger(ID);
        return new DbServer(id, false);
    }

    public static DbServer loadByNameGlobal(String name, boolean isWithUnmonitored, boolean isMandatory)
            throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(name);
        // The flag is negated before binding: isWithUnmonitored=false binds true. Every finder
        // below negates it the same way.
        bindVariables.add(!isWithUnmonitored);
        return loadByQuery("GetServerIdByName", bindVariables, isMandatory, name);
    }

    /**
     * find server by server name - if found more than one return null
     * @param name name of server to find
     * @param onlyWithBa where to find those server that has BA
     * @param isWithUnmonitored where to include unmonitored servers
     * @return null is there none or more than one server with this name
     * @throws PssInternalException
     */
    public static DbServer loadByNameIfOnlyOne(String name, boolean onlyWithBa, boolean isWithUnmonitored)
            throws PssInternalException {
        // Goes through DbServers.loadByName rather than loadByQuery, so it has no PMDB check of
        // its own. It counts every match: 0 gives null, 1 gives that server, and 2 or more give
        // null.
        DbServers servers = DbServers.loadByName(name, onlyWithBa, isWithUnmonitored);
        if (servers.size() == 0) {   //Not found any server with this name
            return null;
        }
        else if (servers.size() == 1) {  //Found exactly one server with this name
            return servers.getFirst();
        }
        return null;  //Found more than one server with this name
    }

    public static DbServer loadByProxyAndName(DbProxy proxy, String name, boolean isWithUnmonitored, boolean isMandatory)
            throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(name);
        // The DbProxy object itself is passed to add, whereas fillObjectProperties writes
        // proxy.getId().
        bindVariables.add(proxy);
        bindVariables.add(!isWithUnmonitored);
        return loadByQuery("GetServerIdByProxyAndName", bindVariables, isMandatory, name);
    }

    public static DbServer loadByFullNameAndPort(String fullName, int port, boolean isWithUnmonitored,
                                                  boolean isMandatory) throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(fullName);
        bindVariables.add(port);
        bindVariables.add(!isWithUnmonitored);
        // Lookups by full name pass fullName as serverName, so the error's server parameter and
        // the PMDB lookup both use the full name.
        return loadByQuery("GetServerIdByFullNameAndPort", bindVariables, isMandatory, fullName);
    }

    public static DbServer loadByNameAndPort(String name, int port, boolean isWithUnmonitored, boolean isMandatory)
            throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(name);
        bindVariables.add(port);
        bindVariables.add(!isWithUnmonitored);
        return loadByQuery("GetServerIdByNameAndPort", bindVariables, isMandatory, name);
    }

    public static DbServer loadByFullNameGlobal(String fullName, boolean isWithUnmonitored, boolean isMandatory)
            throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(fullName);
        bindVariables.add(!isWithUnmonitored);
        return loadByQuery("GetServerIdByFullName", bindVariables, isMandatory, fullName);
    }

    public static DbServer loadByProxyAndFullName(DbProxy proxy, String fullName, boolean isWithUnmonitored,
                                                                                boolean isMandatory) throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(fullName);
        bindVariables.add(proxy);
        bindVariables.add(!isWithUnmonitored);
        return loadByQuery("GetServerIdByProxyAndFullName", bindVariables, isMandatory, fullName);
    }

    public static DbServer loadByProxyFullNameAndPort(DbProxy proxy, String fullName, int port, boolean isWithUnmonitored,
                                                                                     boolean isMandatory) throws PssInternalException {
        QuickBind bindVariables = new QuickBind();
        bindVariables.add(fullName);
        bindVariables.add(proxy);
        bindVariables.add(port);
        bindVariables.add(!isWithUnmonitored);
        return loadByQuery("GetServerIdByProxyFullNameAndPort", bindVariables, isMandatory, fullName);
    }

    /**
     * Unlike loadByQuery, the not-ready branch passes null as the name, so the id plays no part in
     * that lookup.
     */
    public static DbServer loadById(int id, boolean isMandatory) throws PssInternalException {
        PmdbManager pmdbManager = PmdbManager.getInstance();
        if (!pmdbManager.isReady()) { //if not ready means that we are in init stage => using PMDB instead direct DB
            return pmdbManager.getServer(null);
        }
        DbServer dbServer = new DbServer(id, false);
        // Builds a key-only server, lets loadObjectFromDb load it with the caller's isMandatory,
        // and casts the result back to DbServer.
        return (DbServer)dbServer.loadObjectFromDb(isMandatory);
    }

    /**
     * The child loaders get this server and the caller's flag unchanged, unlike the finders above,
     * which negate it.
     */
    public DbInstallations getInstallations(boolean isWithUnmonitored) throws PssInternalException {
        return DbInstallations.loadByServer(this,isWithUnmonitored);
    }

    public DbInstances getInstances(boolean isWithUnmonitored) throws PssInternalException {
        return DbInstances.loadByServer(this, isWithUnmonitored);
    }

    /**
     * Delegates to the shared DatabaseObject cleanup, passing this class's queries file.
     */
    public static void cleanDeleted() throws PssInternalException {
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }

    /**
     * Calls getName, so building the description runs load(). For example, id 7 named web01 gives
     * "server key(7) name (web01)".
     */
    @Override
    public String getNiceDescription() throws PssInternalException {
        return "server key("+getId()+") name ("+getName()+")";
    }
}
