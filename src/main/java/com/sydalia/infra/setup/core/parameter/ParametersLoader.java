/*
 * Fills a setup process's Parameters with facts about other installations read from the database.
 * loadServerAndExistParameter finds the installation of a unique component type through the
 * process proxy. It writes an optional boolean exist flag and the server name, then loads that
 * server's parameters through SetupProcessServer.loadServerParameters. loadExistParameter writes
 * whether a collector-type installation on a given server is linked to the process's instance. Two
 * methods cast m_process to a narrower subtype, so they only work for processes of that subtype.
 */
package com.sydalia.infra.setup.core.parameter;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeUnique;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.shared.util.exception.PssInternalException;

public class ParametersLoader {

    /**
     * All methods read the proxy or instance from this process and write into its Parameters.
     */
    private SetupProcess m_process;

    public ParametersLoader (SetupProcess currentProcess)
    {
        m_process = currentProcess;
    }

    /**
     * A null existParameter skips the exist flag. Returns false without touching serverParameter
     * when no installation is found.
     */
    public boolean loadServerAndExistParameter (ComponentInstallationTypeUnique typeUnique, String existParameter,
                                             String serverParameter,
                                             LoadPasswords loadPasswords, boolean blockByServerVersion)
        throws PssInternalException
    {
        Parameters parameters = m_process.getParameters ();

        // load installation
        DbInstallation installation = DbInstallation.loadByComponentInstallationType (m_process.getProxy (), typeUnique, false, false);
        if (installation == null)
        {
            // For example, with no installation and existParameter "x-exists", "x-exists" is set
            // to false, serverParameter is left unset and the method returns false.
            if (existParameter != null) parameters.setParameter (existParameter, false);
            return false;
        }
        else
        {
            if (existParameter != null) parameters.setParameter (existParameter, true);
        }
        DbServer dbServer = installation.getServer ();
        // The server name and the server object come from the same installation. After the name is
        // written, the server's own parameters are loaded into the same Parameters, with
        // blockByServerVersion and loadPasswords passed through unchanged.
        String serverName = installation.getServer ().getName ();

        // server name
        parameters.setParameter (serverParameter,
                serverName);

        // load parameters
        SetupProcessServer.loadServerParameters (dbServer,
                parameters,
                blockByServerVersion,
                false,
                loadPasswords);

        return true;
    }

    /**
     * The result is true only when an installation of the type exists on the given server and it
     * is linked to the process's instance. The flag is always written, true or false.
     */
    public boolean loadExistParameter (ComponentInstallationTypeCollector type, String existParameter, DbServer coolectorDbServer)
        throws PssInternalException
    {
        // Throws ClassCastException when the process is not a SetupProcessTier.
        SetupProcessTier process = (SetupProcessTier) m_process;
        Parameters parameters = m_process.getParameters ();

        boolean exists = false;

        DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType (coolectorDbServer,
                                                                                   type.getProductCode (),
                                                                                   type.getInstallationCode (),
                                                                                   true,
                                                                                   false);
        if (dbInstallation != null)
        {
            // load instance installation
            DbInstance dbInstance = process.getDbInstance ();
            // An installation existing on the server is not enough; it must also have an
            // instance-installation link to this process's instance.
            DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load (dbInstance, dbInstallation, false);
            if (dbInstanceInstallation != null)
            {
                exists = true;
            }
        }

        parameters.setParameter (existParameter, exists);
        return exists;
    }

    public boolean loadExistParameter (ComponentInstallationTypeCollector type, String existParameter)
        throws PssInternalException
    {
        // Requires a SetupProcessTierWithCollector and checks against its collector server.
        SetupProcessTierWithCollector process =  (SetupProcessTierWithCollector) m_process;
        return loadExistParameter (type, existParameter, process.getCollectorDbServer ());
    }

    public void loadServerParameter (ComponentInstallationTypeUnique typeUnique, String serverParameter,
                                          LoadPasswords loadPasswords, boolean blockByServerVersion)
    	throws PssInternalException
    {
        // With a null exist parameter only the server name and server parameters are written. The
        // boolean result is dropped, so a missing installation leaves serverParameter unset
        // without any signal.
        loadServerAndExistParameter (typeUnique, null, serverParameter, loadPasswords, blockByServerVersion);
    }
}
