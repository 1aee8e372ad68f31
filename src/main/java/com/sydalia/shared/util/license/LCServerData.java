/*
 * Holds one server's licensing details as strings: its database name, hostname, flavor, OS,
 * version, model, CPU count and bits. It converts them to and from a JDOM "server-data" element,
 * writes them to or reloads them from the database, and matches them against requested values.
 * updateDB chooses the path. It reloads from the database when no details are set or when the
 * server has one of the checked installations. When all six detail fields are filled it writes
 * them in one query; otherwise it writes field by field and then reloads. Before any write,
 * isValidPlatform normalizes OS and flavor through the OS factories and checks that they agree.
 */
package com.sydalia.shared.util.license;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class LCServerData
{
    /**
     * Package-private name of the root element that toElement builds.
     */
    final static String ELEMENT_MAIN = "server-data";
    private final static String ELEMENT_FLAVOR = "flavor";
    private final static String ELEMENT_SERVER_DB = "server-db-name";
    private final static String ELEMENT_HOSTNAME = "hostname";
    private final static String ELEMENT_OS = "os";
    private final static String ELEMENT_VERSION = "version";
    private final static String ELEMENT_MODEL = "model";
    private final static String ELEMENT_CPUS = "cpu";
    private final static String ELEMENT_BITS = "bits";
    
    /**
     * Wildcard that isServerValid accepts in place of any requested value.
     */
    private final static String ALL_DATA_VALLID = "*";

    /**
     * Field initializers run first, so m_serverDBName is still null here and buildFromElement
     * always reads the server-db-name child, throwing if it is absent.
     */
    public LCServerData(Element e) throws PssInternalException
    {
        buildFromElement(e);
    }
    
    /**
     * Only the name is set, so hasDetails is false and a later updateDB just loads the details
     * from the database.
     */
    public LCServerData(String serverName) throws PssInternalException
    {
        m_serverDBName = serverName;
    }
    
    /**
     * Flavor, bits, version and hostname stay null with this constructor.
     */
    public LCServerData(
            String sName,
            String sOs,
            String sModel,
            String sCpus)
    {
        m_serverDBName = sName;
        m_os = sOs;
        m_model = sModel;
        m_cpus = sCpus;
    }

    public LCServerData(
            String sName,
            String sOs,
            String sModel,
            String sCpus,
            String sFlavor,
            String sBits,
            String sVersion)
    {
        m_serverDBName = sName;
        m_os = sOs;
        m_model = sModel;
        m_cpus = sCpus;
        m_flavor = sFlavor;
        m_bits = sBits;
        m_version = sVersion;
    }

    /**
     * True as soon as any of the six detail fields is non-empty; hostname and server name are not
     * counted. The result decides whether toElement writes detail children and whether updateDB
     * only reloads.
     */
    private boolean hasDetails()
    {
        if (LCUtils.isFilled(m_bits))
        {
            return true;
        }
        if (LCUtils.isFilled(m_cpus))
        {
            return true;
        }
        if (LCUtils.isFilled(m_flavor))
        {
            return true;
        }
        if (LCUtils.isFilled(m_model))
        {
            return true;
        }
        if (LCUtils.isFilled(m_os))
        {
            return true;
        }
        if (LCUtils.isFilled(m_version))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns just the database server name, which can be null.
     */
    public String toString()
    {
        return m_serverDBName;
    }

    public Element toElement() throws PssInternalException
    {
        return toElement(false);
    }
    
    /**
     * Detail children are written all together or not at all, in a fixed order. If only m_os is
     * set, all seven children still appear, and the six others are empty, or carry "LicEmpty" when
     * avoidEmpty is true.
     */
    public Element toElement(boolean avoidEmpty) throws PssInternalException
    {
        Element main = new Element(ELEMENT_MAIN);
        main.addContent(
                new Element(ELEMENT_SERVER_DB).setText(m_serverDBName));
        
        if (hasDetails())
        {
            addChild(avoidEmpty, main, ELEMENT_FLAVOR, m_flavor);
            addChild(avoidEmpty, main, ELEMENT_HOSTNAME, m_hostName);
            addChild(avoidEmpty, main, ELEMENT_OS, m_os);
            addChild(avoidEmpty, main, ELEMENT_VERSION, m_version);
            addChild(avoidEmpty, main, ELEMENT_MODEL, m_model);
            addChild(avoidEmpty, main, ELEMENT_CPUS, m_cpus);
            addChild(avoidEmpty, main, ELEMENT_BITS, m_bits);
        }

        return main;
    }
    
    private void addChild(
            boolean avoidEmpty,
            Element main, 
            String name,
            String value)
    {
        if ((avoidEmpty) &&
            ((value == null)
             || (value.length() == 0)))
        {
            value = "LicEmpty";
        }
        
        main.addContent(
                new Element(name).setText(value));
    }

    
    private void buildFromElement(Element main) throws PssInternalException
    {
        // Keeps a name that was already set; every detail field is then overwritten.
        if (m_serverDBName == null)
        {
            m_serverDBName = LCUtils.getSubElementText(main, ELEMENT_SERVER_DB);
        }

        getDetailsFromElement(main, false);
    }
    
    /**
     * With upper true the child names are upper-cased, as for database rows. Each field is
     * reassigned, so a missing child leaves it null. The "release" child is always looked up in
     * lower case and appended after a dot, so version "5" with release "3" gives "5.3".
     */
    public void getDetailsFromElement(Element main, boolean upper)
            throws PssInternalException
    {
        m_flavor = main.getChildText(uc(ELEMENT_FLAVOR, upper));
        
        m_hostName = main.getChildText(uc(ELEMENT_HOSTNAME, upper));
        m_os = main.getChildText(uc(ELEMENT_OS, upper));

        m_version = main.getChildText(uc(ELEMENT_VERSION, upper));
        String release = main.getChildText("release");
        if (release != null)
        {
            m_version += '.' + release;
        }

        m_model = main.getChildText(uc(ELEMENT_MODEL, upper));
        m_cpus = main.getChildText(uc(ELEMENT_CPUS, upper));
        m_bits = main.getChildText(uc(ELEMENT_BITS, upper));
    }
    
    private String uc(String str, boolean upper)
    {
        if (upper)
        {
            return EnhancedString.upper(str);
        }
        return str;
    }

    /**
     * Returns true when data was reloaded or written, and false when a write was refused for an
     * invalid platform. On the installation path, the reload overwrites incoming details whenever
     * the database has a matching row.
     */
    public boolean updateDB() throws PssInternalException
    {
        if(!(hasDetails()))
        {
            getDataFromDB();
            return true;
        }
        
        if (serverHasInfraAgent())
        {
            getDataFromDB();
            return true;
        }

        // Only when all six are filled is the single-query write used. Any partial set goes
        // through per-field updates, which skip empty values.
        if ((LCUtils.isFilled(m_flavor))
                && (LCUtils.isFilled(m_os))
                && (LCUtils.isFilled(m_model))
                && (LCUtils.isFilled(m_cpus))
                && (LCUtils.isFilled(m_bits))
                && (LCUtils.isFilled(m_version)))
        {
            return updateDbAllFields();
        }
        
        // The reload runs even when the update was refused, so the object ends up holding the
        // stored row, including fields that were not sent.
        boolean isUpdated = updateInMultiQueries();
        getDataFromDB();
        
        return isUpdated;
    }

    /**
     * Checks the two installation codes in order and stops at the first hit; each check costs one
     * database query.
     */
    private boolean serverHasInfraAgent() throws PssInternalException
    {
        if (serverHasInstallation("INBA"))
        {
            return true;
        }

        if (serverHasInstallation("FP"))
        {
            return true;
        }

        return false;
    }

    /**
     * Looks the server up under product code "IN"; any affected row counts as present.
     * RetrieverException is rethrown as InfraException.
     */
    private boolean serverHasInstallation(String installationCode)
            throws PssInternalException
    {
        Parameters queryParameters = new Parameters();
        queryParameters.setParameter("server_name", m_serverDBName);
        queryParameters.setParameter("installation_code", installationCode);
        queryParameters.setParameter("product_code", "IN");
        
        try
        {
            I3DbQuery query = new I3DbQuery(
                    "GetInstallationByServerAndInstallationCode",
                    "in_in_predefined_queries.xml",
                    queryParameters);
            if (query.getAffectedRows() > 0)
            {
                return true;
            }
        }
        catch (RetrieverException e)
        {
            throw new InfraException(e, "error checking server installation");
        }

        return false;
    }
    
    
    /**
     * An invalid platform returns false before any database write. Each field then gets its own
     * query named "UpdateServerDetail_" plus its key, for example "UpdateServerDetail_cpus"; note
     * the key "cpus" differs from the element name "cpu".
     */
    private boolean updateInMultiQueries()
            throws PssInternalException
    {
        if (!isValidPlatform())
        {
            return false;
        }
        updateOneField(ELEMENT_FLAVOR, m_flavor);
        updateOneField(ELEMENT_OS, m_os);
        updateOneField(ELEMENT_MODEL, m_model);
        updateOneField("cpus", m_cpus);
        updateOneField(ELEMENT_BITS, m_bits);
        updateOneField(ELEMENT_VERSION, m_version);
        return true;
    }

    /**
     * Both normalizations always run, so both failures get logged. The cross-check runs only when
     * both values are non-empty, even after a normalization failed. m_os and m_flavor may already
     * have been rewritten when this returns false.
     */
    private boolean isValidPlatform()
    {
        boolean valid = true;
        if (!new EnhancedString(m_os).isEmptyOrNull())
        {
            if (!checkAndUpdatePlatformOs())
            {
                valid = false;
            }
        }
        if (!new EnhancedString(m_flavor).isEmptyOrNull())
        {
            if (!checkAndUpdatePlatformFlavor())
            {
                valid = false;
            }
        }
        if ((!new EnhancedString(m_os).isEmptyOrNull())
            && (!new EnhancedString(m_flavor).isEmptyOrNull()))
        {
            if (!checkPlatform())
            {
                return false;
            }
        }
        return valid;
    }

    /**
     * Replaces m_os with the canonical database name from the factory. On lookup failure it logs,
     * leaves m_os unchanged and returns false.
     */
    private boolean checkAndUpdatePlatformOs()
    {
        try
        {
            FactoryOsType factoryOsType = new FactoryOsType();
            OsType osType = factoryOsType.getByDbName(m_os);
            m_os = osType.getDbName();
        }
        catch (PssInternalException e)
        {
            LCLogger.logError(e, "1002400");
            return false;
        }
        return true;
    }

    /**
     * Same as checkAndUpdatePlatformOs, for m_flavor.
     */
    private boolean checkAndUpdatePlatformFlavor()
    {
        try
        {
            FactoryOsFlavor factoryOsFlavor = new FactoryOsFlavor();
            m_flavor = factoryOsFlavor.getByDbName(m_flavor).getDbName();
        }
        catch (PssInternalException e)
        {
            LCLogger.logError(e, "1002400");
            return false;
        }
        return true;
    }

    /**
     * The OS's own flavor database name must equal m_flavor exactly, or an InfraException naming
     * the pair is thrown. A failed lookup is logged and returns false.
     */
    private boolean checkPlatform()
    {
        try
        {
            OsType osType = new FactoryOsType().getByDbName(m_os);
            if (!osType.getOsFlavor().getDbName().equals(m_flavor))
            {
                throw new InfraException(
                        null,
                        "can not update server details, the platform ('"
                                + m_os + "," + m_flavor
                                + "') is not a valid platform.");
            }
        } catch (PssInternalException e)
        {
            LCLogger.logError(e, "1002400");
            return false;
        }
        return true;
    }

    /**
     * name serves both as the parameter key and as the query name suffix. An empty value is
     * skipped, so the stored value stays.
     */
    private void updateOneField(
            String name,
            String value)
    throws PssInternalException
    {
        if (!LCUtils.isFilled(value))
        {
            return;
        }
        Parameters hash = new Parameters();
        hash.setParameter("name", m_serverDBName);
        hash.setParameter(name, value);
        
        LCUtils.performQuery(
                hash,
                "in_license.xml",
                "UpdateServerDetail_" + name);
    }
    

    /**
     * Does not check that fields are filled; null or empty values are sent as they are. Returns
     * false without writing if the platform is invalid.
     */
    public boolean updateDbAllFields() throws PssInternalException
    {
        if (!isValidPlatform())
        {
            return false;
        }

        Parameters hash = new Parameters();
        hash.setParameter("name", m_serverDBName);
        hash.setParameter(ELEMENT_FLAVOR, m_flavor);
        hash.setParameter(ELEMENT_OS, m_os);
        hash.setParameter(ELEMENT_MODEL, m_model);
        hash.setParameter("cpus", m_cpus);
        hash.setParameter(ELEMENT_BITS, m_bits);
        hash.setParameter(ELEMENT_VERSION, m_version);

        LCUtils.performQuery(
                hash,
                "in_license.xml",
                "UpdateServerDetails");
        
        return true;
    }
    
    /**
     * Binds the server database name to the "hostname" parameter. Zero rows leave every field
     * unchanged. Otherwise the first row is read with upper-cased child names such as "OS", and a
     * missing rowset or row throws.
     */
    private void getDataFromDB()
    throws PssInternalException
    {
        Parameters hash = new Parameters();
        hash.setParameter("hostname", m_serverDBName);
        
        Element result = LCUtils.performQuery(
                hash,
                 "in_license.xml",
                  "GetServerByName");
        if (LCUtils.affectedRows(result) == 0)
        {
            return;
        }
        
        Element rowset = LCUtils.getSubElement(result, "rowset");
        Element row = LCUtils.getSubElement(rowset, "row");
        getDetailsFromElement(row, true);
    }
    
    /**
     * Name, OS and model must each equal the stored value or be "*". For CPUs the requested count
     * must be at least the stored one: stored "4" accepts "8" and rejects "2". A parse failure,
     * including a null stored count, returns false. A null serverName, Os or Model throws
     * NullPointerException.
     */
    public boolean isServerValid(
            String serverName,
            String Cpus,
            String Os,
            String Model)
    {
        LCLogger.logFine("Server name got(" + serverName + ") need(" + m_serverDBName + ")");
        if (!(serverName.equals(ALL_DATA_VALLID))
             && (!serverName.equals(m_serverDBName)))
        {
            return false;
        }

        LCLogger.logFine("OS name got(" + Os + ") need(" + m_os + ")");
        if (!(Os.equals(ALL_DATA_VALLID))
             && (!Os.equals(m_os)))
        {
            return false;
        }

        LCLogger.logFine("model name got(" + Model + ") need(" + m_model + ")");
        if (!(Model.equals(ALL_DATA_VALLID))
             && (!Model.equals(m_model)))
        {
            return false;
        }

        try
        {
            LCLogger.logFine("CPUs number got(" + Cpus + ") need(" + m_cpus + ")");
            if (!(Cpus.equals(ALL_DATA_VALLID))
                && ((Long.parseLong(Cpus) < Long.parseLong(m_cpus))))
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            return false;            
        }
        
        return true;
    }
    
    private String m_serverDBName = null;
    /**
     * Read only from elements; it is never written to the database.
     */
    private String m_hostName = null;
    
    private String m_flavor = null;
    private String m_os = null;
    private String m_model = null;
    private String m_cpus = null;
    private String m_bits = null;
    private String m_version = null;
}
