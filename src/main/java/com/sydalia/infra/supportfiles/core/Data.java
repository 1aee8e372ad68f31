package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.Collection;

import org.jdom.Element;

/**
 * Main container to continu and collect all the support files data
 */
public class Data {
    /**
     * Prefix of the harvester job name per server, e.g. "SupportFiles_srv1_42" for server srv1
     * with id 42.
     */
    public static final String SUPPORT_PREFIX = "SupportFiles_";

    private DataScripts m_scripts = new DataScripts();
    private DataFiles m_files = new DataFiles();
    private DataLogs m_logs = new DataLogs();
    private DataFilters m_filters = new DataFilters();

    private Server m_server = null;
    private String m_instanceName = null;

    /**
     * initiate the data struction from registry config for product
     *
     * @param config            config from registry path
     * @param configurationMode configuration mode how to add the data
     * @param realMode           only for the log what was caller to collect support
     * @param server             server to check for
     * @param instanceName       instance name of the product
     * @throws PssInternalException
     */
    public void initFromConfigProduct(Element config, Mode configurationMode, Mode realMode, Server server,
                                      String instanceName) throws PssInternalException {
        m_server = server;
        m_instanceName = instanceName;
        Element scripts = config.getChild("scripts");
        // Either child may be missing; the append methods are given null and handle it.
        m_scripts.append(scripts, configurationMode, realMode, m_server, m_instanceName);

        Element files = config.getChild("files");
        m_files.append(files, configurationMode, m_server, m_instanceName);
    }

    /**
     * initiate the data struction from registry config for logs
     *
     * @param config            config from registry path
     * @param configurationMode configuration mode how to add the data
     * @param server             server to check for
     * @throws PssInternalException
     */
    public void initFromConfigLogs(Element config, Mode configurationMode, Server server) throws PssInternalException {
        m_server = server;
        m_logs.append(config, configurationMode, m_server);
    }

    /**
     * initiate the data struction from registry config for filters items
     *
     * @param config            config from registry path
     * @param configurationMode configuration mode how to add the data
     * @param server             server to check for
     * @throws PssInternalException
     */
    public void initFromConfigFilters(Element config, Mode configurationMode, Server server)
            throws PssInternalException {
        m_server = server;

        m_filters.append(config, configurationMode, m_server);
    }

    /**
     * append files to the files list
     *
     * @param data data with file the support package need to add
     */
    public void append(DataFile data) {
        m_files.append(data);
    }

    /**
     * append data object that hold data to collect for a support pack
     *
     * @param data holder of data
     */
    public void append(Data data) {
        // A null Data comes from a config with no registry tree and adds nothing.
        if (data == null)
            return;

        // Merges by adding to sets, so a file set already present is not added twice.
        m_scripts.append(data.m_scripts);
        m_files.append(data.m_files);
        m_logs.append(data.m_logs);
        m_filters.append(data.m_filters);
    }

    /**
     * handle a collection on a specific server
     *
     * @param allServers resource to database all servers
     * @param myServer   server to collection support for
     * @throws PssInternalException
     */
    public void handleCrossServers(Collection<ServerHandler> allServers, DbServer myServer)
            throws PssInternalException {
        // Must run before buildSupportFolder so file sets owned by other servers are moved away
        // and not collected here.
        m_files.handleCrossServers(allServers, myServer);
    }

    /**
     * make a collect support package for the server
     *
     * @param server        server to collect support for
     * @param supportFolder folder that the package need to dump to
     * @param handler       handler that request the collection and it hold warning, error that happen
     * @throws PssInternalException
     */
    public void buildSupportFolder(Server server, String supportFolder, ServerHandler handler)
            throws PssInternalException {
        // Output layout is <supportFolder>/<proxy alias>/<server name>, so servers behind
        // different proxies do not collide.
        String mainFolder = supportFolder + "/" + server.getDbServer().getProxy().getAlias() + "/" + server.getDbServer().getName();
        SupportUtil.recurseMakeDir(mainFolder);

        long scriptStartTime = System.currentTimeMillis();
        SupportLogger.fine("collecting scripts on " + server.getDbServer().getName());

        UiMessage message = new UiMessage(12107);
        message.setParameter("server", server.getDbServer().getName());
        handler.getManager().updateProgress(message, 1);
        String scriptsFolder = mainFolder + "/scripts";
        SupportUtil.recurseMakeDir(scriptsFolder);

        m_scripts.invoke(scriptsFolder, handler);

        SupportLogger.fine(
                "finish collecting scripts from " + server.getDbServer().getName() + " in " + (System.currentTimeMillis() - scriptStartTime));
        SupportLogger.fine("collecting files on " + server.getDbServer().getName());

        // The same message object is reused and only its code changes; the server parameter stays
        // set.
        message.setCode(12109);
        handler.getManager().updateProgress(message, 1);
        String filesFolder = mainFolder + "/files";
        SupportUtil.recurseMakeDir(filesFolder);

        // Filters must be set before collect, or every matched file is downloaded unfiltered.
        m_files.setFilters(m_filters);
        m_files.collect(filesFolder, server);

        scriptStartTime = System.currentTimeMillis();
        SupportLogger.fine("collecting logs on " + server.getDbServer().getName());
        message.setCode(12110);
        handler.getManager().updateProgress(message, 1);
        // Logs land inside the files folder, which must already exist from the step above.
        String logsFolder = mainFolder + "/files/logs";

        m_logs.setFilters(m_filters);
        m_logs.collect("./logs", logsFolder, server);

        SupportLogger.fine(
                "finish collecting logs from " + server.getDbServer().getName() + " in " + (System.currentTimeMillis() - scriptStartTime));

        // Marks the server done only after scripts, files and logs have all been collected.
        handler.getManager().updateServerCompletion();
    }
}
