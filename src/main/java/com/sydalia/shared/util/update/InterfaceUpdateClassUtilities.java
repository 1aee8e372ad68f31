package com.sydalia.shared.util.update;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * List of update API supported capabilities.
 * 
 */
public interface InterfaceUpdateClassUtilities {

    /**
     * Invalidates server cache data.
     * 
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void updateCache() throws PssInternalException;

    /**
     * Returns the update ID.
     * 
     * @return Update ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getUpdateId() throws PssInternalException;

    /**
     * Returns the name of the server that the update is being installed on.
     * 
     * @return Current server name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getCurrentServerName() throws PssInternalException;

    /**
     * Returns the full logical name of the server that the update is being installed on.
     * 
     * @return Current server full name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getCurrentServerFullName() throws PssInternalException;

    /**
     * Returns the list of servers on which the given installation will be installed excluding servers that do not belong to the current node.
     * 
     * @param updateString
     *            Update string to search with.
     * @param proxyPreferred
     *            If set to true, it will return proxy servers if defined. If set to false, it will always return focal servers.
     * @return List of servers for update installation.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<InterfaceUpdateServer> getServersForInstallationOnCurrentNode(String updateString, boolean proxyPreferred) throws PssInternalException;

    /**
     * Returns the server details of the current server.
     * 
     * @return Current server details.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public InterfaceUpdateServer getServerDetailsCurrent() throws PssInternalException;

    /**
     * Returns the proxy server ID of the current server.
     * 
     * @return Current proxy ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getCurrentServerProxyId() throws PssInternalException;

    /**
     * Returns the server details.
     * 
     * @param serverName
     *            Server name.
     * @return Server details.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public InterfaceUpdateServer getServerDetails(String serverName) throws PssInternalException;

    /**
     * Returns the focal server name for the given server name.
     * 
     * @param serverName
     *            Server name.
     * @return Focal server name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getFocalServerName(String serverName) throws PssInternalException;

    /**
     * Checks if the server contains the given file name with the current path.
     * 
     * @param path
     *            Relative path from the installation folder.
     * @return True if the file exists on the current server.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isFileExistOnCurrentServer(String path) throws PssInternalException;

    /**
     * Removes previous rolled back package if it exist.
     * 
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packagesRollbackRemove() throws PssInternalException;

    /**
     * Rolls back the update deployment.
     * 
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packagesRollback() throws PssInternalException;

    /**
     * Removes package from staging.
     * 
     * @param packagePath
     *            Package file path to remove (relative path from the update package file).
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageDeleteStaging(String packagePath) throws PssInternalException;

    /**
     * Copies package from update package file to the staging area.
     * 
     * @param packagePath
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file in staging area, if it already exists.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageCopyToStaging(String packagePath, boolean overwrite) throws PssInternalException;

    /**
     * Extracts all packages to all relevant agents of the current server. This utility exports this packages from the staging area.
     * 
     * @param path
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file on server, if it already exists.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageExtractOnCurrentServer(String path, boolean overwrite) throws PssInternalException;

    /**
     * Extracts all packages to all relevant agents of the current server. This utility exports this packages from the staging area.
     * 
     * @param path
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file on server, if it already exists.
     * @param eventType
     *            Extract event type.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageExtractOnCurrentServer(String path, boolean overwrite, FileExtractEventType eventType) throws PssInternalException;

    /**
     * Extracts all packages to all relevant agents of the current server. This utility exports this packages from the staging area.
     * 
     * @param path
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file on server, if it already exists.
     * @param eventType
     *            Extract event type.
     * @param failOnError
     *            Whether to fail if extract fails.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageExtractOnCurrentServer(String path, boolean overwrite, FileExtractEventType eventType, boolean failOnError) throws PssInternalException;

    /**
     * Extracts all packages to all relevant agents of a given server. This utility exports this packages from the staging area.
     * 
     * @param serverName
     *            Server name.
     * @param path
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file on server, if it already exists.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageExtractOnServer(String serverName, String path, boolean overwrite) throws PssInternalException;

    /**
     * Extracts all packages to all relevant agents of a given server. This utility exports this packages from the staging area.
     * 
     * @param serverName
     *            Server name.
     * @param path
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file on server, if it already exists.
     * @param eventType
     *            Extract event type.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageExtractOnServer(String serverName, String path, boolean overwrite, FileExtractEventType eventType) throws PssInternalException;

    /**
     * Extracts all packages to all relevant agents of a given server. This utility exports this packages from the staging area.
     * 
     * @param serverName
     *            Server name.
     * @param path
     *            Package file path (relative path from the update package file).
     * @param overwrite
     *            Should we overwrite existing file on server, if it already exists.
     * @param eventType
     *            Extract event type.
     * @param failOnError
     *            Whether to fail if extract fails.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void packageExtractOnServer(String serverName, String path, boolean overwrite, FileExtractEventType eventType, boolean failOnError)
            throws PssInternalException;

    /**
     * Creates the given action item.
     * 
     * @param actionItem
     *            The action item to create.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void actionItemCreate(ActionItem actionItem) throws PssInternalException;

    /**
     * Creates an action item for current server.
     * 
     * @param update
     *            Update ID to which the action item belongs.
     * @param id
     *            Action item unique ID.
     * @param parameters
     *            Language specific parameters.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void actionItemCreateForCurrentServer(String update, String id, UiMessage parameters) throws PssInternalException;

    /**
     * Creates an action item for current server per instance.
     * 
     * @param update
     *            Update ID to which the action item belongs.
     * @param id
     *            Action item unique ID.
     * @param technology
     *            Technology per instance for which to create action item, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param parameters
     *            Language specific parameters.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void actionItemCreateForCurrentServerPerInstance(String update, String id, String technology, String instance, String cluster, UiMessage parameters)
            throws PssInternalException;

    /**
     * Creates an action item for the given server.
     * 
     * @param server
     *            Server name.
     * @param update
     *            Update ID to which the action item belongs.
     * @param id
     *            Action item unique ID.
     * @param parameters
     *            Language specific parameters.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void actionItemCreateForOtherServer(String server, String update, String id, UiMessage parameters) throws PssInternalException;

    /**
     * Create an action item for the given server per instance.
     * 
     * @param server
     *            Server name.
     * @param update
     *            Update ID to which the action item belongs.
     * @param id
     *            Action item unique ID.
     * @param technology
     *            Technology per instance for which to create action item, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param parameters
     *            Language specific parameters.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void actionItemCreateForOtherServerPerInstance(String server, String update, String id, String technology, String instance, String cluster,
            UiMessage parameters) throws PssInternalException;

    /**
     * Tests whether there is an existing action item for the current server.
     * 
     * @param product
     *            Update ID to which the action item belongs.
     * @param entity
     *            Entity.
     * @param parameters
     *            Language specific parameters.
     * @param lookOtherProducts
     *            Whether to look for globally by entity only or by product and entity.
     * @return True if an existing action item exists.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean actionItemExistsForCurrentServer(String product, String entity, UiMessage parameters, boolean lookOtherProducts) throws PssInternalException;

    /**
     * Tests whether there is an existing action item for the current server per instance.
     * 
     * @param product
     *            Update ID to which the action item belongs.
     * @param entity
     *            Entity.
     * @param technology
     *            Technology per instance.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param parameters
     *            Language specific parameters.
     * @param lookOtherProducts
     *            Whether to look for globally by entity only or by product and entity.
     * @return True if an existing action item exists.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean actionItemExistsForCurrentServerPerInstance(String product, String entity, String technology, String instance, String cluster,
            UiMessage parameters, boolean lookOtherProducts) throws PssInternalException;

    /**
     * Runs an existing script on current server and returns output.
     * 
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param name
     *            Java parameter name.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runExistingScriptOnCurrentServerSetupApiPerInstance(String script, String technology, String instance, String cluster, String name,
            String value0, String value1, String value2, int value3) throws PssInternalException;

    /**
     * Runs an existing script on current server and returns output.
     *
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runExistingScriptOnCurrentServerSetupApi(String script, String technology, String value0, String value1, String value2, int value3)
            throws PssInternalException;

    /**
     * Runs an existing script on current server and returns output.
     * 
     * @param silent
     *            Whether to run in silent mode.
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param name
     *            Java parameter name.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runExistingScriptOnCurrentServerWizardApiPerInstance(boolean silent, String script, String technology, String instance, String cluster, String name, String value0,
            String value1, String value2, int value3) throws PssInternalException;

    /**
     * Runs an existing script on current server and returns output.
     *
     * @param silent
     *            Whether to run in silent mode.
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runExistingScriptOnCurrentServerWizardApi(boolean silent, String script, String technology, String value0, String value1, String value2, int value3)
            throws PssInternalException;
    
    /**
     * Starts an agent on current server per instance.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force start.
     * @param type
     *            Agent type.
     * @param technology
     *            Technology per instance to look for the agent, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param product
     *            Product.
     * @return Process ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentStartOnCurrentServerPerInstance(boolean wait, boolean force, String type, String technology, String instance, String cluster, String product)
            throws PssInternalException;

    /**
     * Starts an agent on current server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force start.
     * @param product
     *            Product.
     * @param agentType
     *            Agent type.
     * @return Process ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentStartOnCurrentServer(boolean wait, boolean force, String product, String agentType) throws PssInternalException;

    /**
     * Stops an agent on current server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop.
     * @param product
     *            Product.
     * @param agentType
     *            Agent type.
     * @return Process ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentStopOnCurrentServer(boolean wait, boolean force, String product, String agentType) throws PssInternalException;
    
    /**
     * Stops an agent on current server per instance.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop.
     * @param agentType
     *            Agent type.
     * @param technology
     *            Technology per instance to look for the agent, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param product
     *            Product.
     * @return Process ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentStopOnCurrentServerPerInstance(boolean wait, boolean force, String agentType, String technology, String instance, String cluster, String product)
            throws PssInternalException;

    /**
     * Gets status of an agent on current server.
     * 
     * @param product
     *            Product.
     * @param agentType
     *            Agent type.
     * @return Agent status.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentGetStatusOnCurrentServer(String product, String agentType) throws PssInternalException;
    
    /**
     * Gets status of an agent on current server per instance.
     * 
     * @param agentType
     *            Agent type.
     * @param technology
     *            Technology per instance to look for the agent, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param product
     *            Product.
     * @return Agent status.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentGetStatusOnCurrentServerPerInstance(String agentType, String technology, String instance, String cluster, String product)
            throws PssInternalException;

    /**
     * Starts an agent on a given server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force start.
     * @param server
     *            Server name.
     * @param agentType
     *            Agent Type.
     * @param product
     *            Product.
     * @return PID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentStartOnAnotherServer(boolean wait, boolean force, String server, String agentType, String product) throws PssInternalException;

    /**
     * Stops an agent on a given server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop.
     * @param server
     *            Server name.
     * @param agentType
     *            Agent Type.
     * @param product
     *            Product.
     * @return PID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String agentStopOnAnotherServer(boolean wait, boolean force, String server, String agentType, String product) throws PssInternalException;

    /**
     * Stops all agents on current server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void agentsStopAllOnCurrentServer(boolean wait, boolean force) throws PssInternalException;

    /**
     * Starts all agents on current server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force start.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void agentsStartAllOnCurrentServer(boolean wait, boolean force) throws PssInternalException;

    /**
     * Starts all agents of a product on current server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force start.
     * @param product
     *            Product.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void agentsStartOnCurrentServerAllPerProduct(boolean wait, boolean force, String product) throws PssInternalException;

    /**
     * Stops all agents of a product on current server.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop.
     * @param product
     *            Product.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void agentsStopOnCurrentServerAllPerProduct(boolean wait, boolean force, String product) throws PssInternalException;

    /**
     * Stops all agents on all servers.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop all.
     * @param product
     *            Product.
     * @param type
     *            Technology.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void agentsStopOnAllServers(boolean wait, boolean force, String product, String type) throws PssInternalException;

    /**
     * Stops all agents on current node.
     * 
     * @param wait
     *            Whether to wait or run in background.
     * @param force
     *            Whether to force stop all.
     * @param product
     *            Product.
     * @param type
     *            Technology.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void agentsStopOnCurrentNode(boolean wait, boolean force, String product, String type) throws PssInternalException;

    /**
     * Is there installation on current server or not.
     * 
     * @param folderName
     *            Relative installation folder name.
     * @param type
     *            Technology type.
     * @return True if there is installation on current server.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isInstallationOnCurrentServer(String folderName, String type) throws PssInternalException;

    /**
     * Checks whether the given technology is on current server.
     * 
     * @param technology
     *            Technology.
     * @return True if the technology is on current server.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isTechnologyOnCurrentServer(String technology) throws PssInternalException;

    /**
     * Is there installation on current node.
     * 
     * @param folderName
     *            Relative installation folder name.
     * @param type
     *            Technology type.
     * @return True if there is installation on current node.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isInstallationOnCurrentNode(String folderName, String type) throws PssInternalException;

    /**
     * Checks if the focal has been installed on current node.
     * 
     * @param focalName
     *            Relative installation folder name.
     * @return True if focal installation is installed.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isFocalInstalledInCurrentNode(String focalName) throws PssInternalException;

    /**
     * Returns {@code true} in case the given server has installation in current node or {@code false} otherwise.
     * 
     * @param server
     *            Server name.
     * @param folderName
     *            Relative installation folder name.
     * @param type
     *            Technology type.
     * @return True if there is an installation on the given server in current node.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isInstallationOnServerInCurrentNode(String server, String folderName, String type) throws PssInternalException;

    /**
     * Returns the logical ID of the current server.
     * 
     * @return Current logical server ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getCurrentServerId() throws PssInternalException;

    /**
     * Returns the PW install type.
     * 
     * @return PW type.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getPwType() throws PssInternalException;

    /**
     * Returns the standard required disk space.
     * 
     * @return Standard disk space in bytes.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public long diskSpaceStandard() throws PssInternalException;

    /**
     * Gets all instances on current server.
     * 
     * @param technology
     *            The technology of the instances.
     * @return List of instances.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<InterfaceUpdateInstance> getInstancesOnCurrentServer(String technology) throws PssInternalException;

    /**
     * Gets all unmonitored instances on current node.
     * 
     * @param technology
     *            Technology.
     * @return List of unmonitored instances.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<InterfaceUpdateInstance> getInstancesUnmonitoredOnCurrentNode(String technology) throws PssInternalException;

    /**
     * Gets all instances of the current node servers.
     * 
     * @param technology
     *            Technology.
     * @return List of instances.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<InterfaceUpdateInstance> getInstancesOnCurrentNodeServers(String technology) throws PssInternalException;

    /**
     * Gets instances of an installation.
     * 
     * @param name
     *            The installation name.
     * @param technology
     *            Technology.
     * @return List of installation instances.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<InterfaceUpdateInstance> getInstallationInstances(String name, String technology) throws PssInternalException;

    /**
     * Executes a predefined query on the PW schema.
     * 
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Table replace.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryPwPredefined(String name, String namespace, Hashtable<String, String> replaces) throws PssInternalException;

    /**
     * Executes a predefined query on the PW schema.
     * 
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Bind variables.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    Element queryPwPredefined(String name, String namespace, List<BindVariable> replaces) throws PssInternalException;

    /**
     * Executes a free text query on the PW schema.
     * 
     * @param query
     *            Free text query.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryPwFree(String query) throws PssInternalException;

    /**
     * Executes a free text query on the PW schema.
     * 
     * @param query
     *            Free text query.
     * @param replaces
     *            Bind variables.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    Element queryPwFree(String query, List<BindVariable> replaces) throws PssInternalException;

    /**
     * Executes a predefined query on the Infra schema.
     * 
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Table replace.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryInfraPredefined(String name, String namespace, Hashtable<String, String> replaces) throws PssInternalException;

    /**
     * Executes a predefined query on the Infra schema.
     * 
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Bind variables.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    Element queryInfraPredefined(String name, String namespace, List<BindVariable> replaces) throws PssInternalException;

    /**
     * Executes a free text query on the Infra schema.
     * 
     * @param query
     *            Free text query.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryInfraFree(String query) throws PssInternalException;

    /**
     * Executes a predefined query on the Main schema.
     * 
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Table replace.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryMainPredefined(String name, String namespace, Hashtable<String, String> replaces) throws PssInternalException;

    /**
     * Executes a predefined query on the Main schema.
     * 
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Bind variables.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    Element queryMainPredefined(String name, String namespace, List<BindVariable> replaces) throws PssInternalException;

    /**
     * Executes a free text query on the Main schema.
     * 
     * @param query
     *            Free text query.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryMainFree(String query) throws PssInternalException;

    /**
     * Executes a query on the pool.
     * 
     * @param scope
     *            Pool scope.
     * @param query
     *            Query text.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryPoolFree(String scope, String query) throws PssInternalException;
    
    /**
     * Executes a query on the pool.
     * 
     * @param scope
     *            Pool scope.
     * @param query
     *            Query text.
     * @param replaces
     *            Bind variables.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    Element queryPoolFree(String scope, String query, List<BindVariable> replaces) throws PssInternalException;
    
    /**
     * Executes a predefined query on the pool.
     * 
     * @param scope
     *            Pool scope.
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Parameter replaces.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element queryPoolPredefined(String scope, String name, String namespace, Hashtable<String, String> replaces) throws PssInternalException;
    
    /**
     * Executes a predefined query on the pool.
     * 
     * @param scope
     *            Pool scope.
     * @param name
     *            Query name.
     * @param namespace
     *            Query namespace.
     * @param replaces
     *            Bind variables.
     * @return Query result.
     * @throws PssInternalException
     *             In case of a failure.
     */
    Element queryPoolPredefined(String scope, String name, String namespace, List<BindVariable> replaces) throws PssInternalException;

    /**
     * Runs an SQL script.
     * 
     * @param dataSourceName
     *            Datasource to run the script on.
     * @param scriptName
     *            Script name to run.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void runSqlScript(String dataSourceName, String scriptName) throws PssInternalException;

    /**
     * API to run update script on current server per instance.
     * 
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param name
     *            Java parameter name.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runUpdateScriptOnCurrentServerSetupApiPerInstance(String script, String technology, String instance, String cluster, String name, String value0,
            String value1, String value2, int value3) throws PssInternalException;
    
    /**
     * API to run update script on current server.
     * 
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runUpdateScriptOnCurrentServerSetupApi(String script, String technology, String value0, String value1, String value2, int value3)
            throws PssInternalException;

    /**
     * API to run update script on current server. This API runs per instance.
     * 
     * @param script
     *            Script file path.
     * @param silent
     *            Whether to run in silent mode.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param name
     *            Java parameter name.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runUpdateScriptOnCurrentServerWizardApiPerInstance(String script, boolean silent, String technology, String instance, String cluster, String name, String value0,
            String value1, String value2, int value3) throws PssInternalException;

    /**
     * API to run update script on current server.
     *
     * @param script
     *            Script file path.
     * @param silent
     *            Whether to run in silent mode.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runUpdateScriptOnCurrentServerWizardApi(String script, boolean silent, String technology, String value0, String value1, String value2, int value3)
            throws PssInternalException;

    /**
     * API to run another update script on current server using the {@code SetupApi}.
     * 
     * @param product
     *            The product we want to run the script on.
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runAnotherUpdateScriptOnCurrentServerSetupApi(String product, String script, String technology, String value0, String value1, String value2, int value3)
            throws PssInternalException;

    /**
     * API to run another update script on current server using the {@code SetupApi}. This API runs per instance.
     * 
     * @param product
     *            The product we want to run the script on.
     * @param script
     *            Script file path.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @param value4
     *            Java parameter value 4.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runAnotherUpdateScriptOnCurrentServerSetupApiPerInstance(String product, String script, String technology, String instance, String cluster, String value0, String value1, String value2,
            String value3, int value4) throws PssInternalException;

    /**
     * API to run another update script on current server using the {@code WizardApi}.
     * 
     * @param product
     *            The product we want to run the script on.
     * @param script
     *            Script file path.
     * @param silent
     *            Whether to run in silent mode.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runAnotherUpdateScriptOnCurrentServerWizardApi(String product, String script, boolean silent, String technology, String value0, String value1, String value2, int value3)
            throws PssInternalException;

    /**
     * API to run another update script on current server using the {@code WizardApi}. This API runs per instance.
     * 
     * @param product
     *            The product we want to run the script on.
     * @param script
     *            Script file path.
     * @param silent
     *            Whether to run in silent mode.
     * @param technology
     *            Technology per instance for which to run script, in the format {@code [Major]\[Minor]}.
     * @param instance
     *            Instance name.
     * @param cluster
     *            Cluster name.
     * @param name
     *            Java parameter name.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runAnotherUpdateScriptOnCurrentServerWizardApiPerInstance(String product, String script, boolean silent, String technology, String instance, String cluster,
            String name, String value0, String value1, String value2, int value3) throws PssInternalException;

    /**
     * Runs a Java script on current server.
     * 
     * @param script
     *            Script file path.
     * @param technology
     *            Technology to run the script on.
     * @param connectionNames
     *            Connection names.
     * @param connectionParams
     *            Connection parameters.
     * @param value0
     *            Java parameter value 0.
     * @param value1
     *            Java parameter value 1.
     * @param value2
     *            Java parameter value 2.
     * @param value3
     *            Java parameter value 3.
     * @param value4
     *            Java parameter value 4.
     * @return Script output.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public List<String> runJavaScriptOnCurrentServer(String script, String technology, String[] connectionNames, String[] connectionParams, String value0, String value1, String value2, String value3,
            int value4) throws PssInternalException;

    /**
     * Updates the PW schema.
     * 
     * @param current
     *            Current update application ID.
     * @param silent
     *            Whether to run in silent mode.
     * @param scriptName
     *            Script name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void schemaPwUpdate(String current, boolean silent, String scriptName) throws PssInternalException;

    /**
     * Updates the Oracle schemas on current server.
     * 
     * @param folderName
     *            Relative installation folder name.
     * @param silent
     *            Whether to run in silent mode.
     * @param scriptName
     *            Script name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void schemaOracleUpdate(String folderName, boolean silent, String scriptName) throws PssInternalException;

    /**
     * Updates the DB2 schemas on current server.
     * 
     * @param folderName
     *            Relative installation folder name.
     * @param silent
     *            Whether to run in silent mode.
     * @param scriptName
     *            Script name.
     * @param group
     *            DB2 group.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void schemaDb2Update(String folderName, boolean silent, String scriptName, String group) throws PssInternalException;

    /**
     * Returns a single registry value.
     * 
     * @param path
     *            Path to the value.
     * @return Registry value.
     * @throws PssInternalException
     *             In case of registry get failure.
     */
    public String registryGetValue(String path) throws PssInternalException;

    /**
     * Returns a single registry value.
     *
     * @param path
     *            Path to the value.
     * @param defaultValue
     *            Value used in case the registry value does not exist.
     * @return Registry value.
     * @throws PssInternalException
     *             In case of registry get failure.
     */
    public String registryGetValueWithDefault(String path, String defaultValue) throws PssInternalException;

    /**
     * Returns the XML of the registry tree.
     * 
     * @param node
     *            Registry node to load.
     * @return Node with all children nodes and values.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element registryGetTree(String node) throws PssInternalException;

    /**
     * Returns the XML of the registry tree.
     *
     * @param node
     *            Registry node to load.
     * @param withDefaults
     *            Whether to include default values.
     * @return Node with all children nodes and values.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public Element registryGetTree(String node, boolean withDefaults) throws PssInternalException;

    /**
     * Sets a single registry value.
     * 
     * @param path
     *            Path to the value.
     * @param value
     *            The value to set.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void registrySetValue(String path, String value) throws PssInternalException;

    /**
     * Sets/Update an XML registry tree.
     * 
     * @param parentPath
     *            Parent path where the top node should be attached into.
     * @param tree
     *            The XML of the tree/node.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void registrySetTree(String parentPath, Element tree) throws PssInternalException;

    /**
     * Adds/Updates part of an XML registry tree.
     *
     * @param parentPath
     *            Parent path where the top node should be attached into.
     * @param tree
     *            The XML of the tree/node.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void registrySetTreePartial(String parentPath, Element tree) throws PssInternalException;

    /**
     * Adds a directory to the registry.
     * 
     * @param path
     *            The registry directory path to create.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void registryCreateDir(String path) throws PssInternalException;

    /**
     * Deletes a registry node/directory.
     * 
     * @param path
     *            Registry path to delete.
     * @param force
     *            Delete all internal directories and values.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void registryDelete(String path, boolean force) throws PssInternalException;

    /**
     * Applies a default file to registry.
     * 
     * @param path
     *            Registry path.
     * @param folderName
     *            Folder name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void registryApplyDefaultFile(String path, String folderName) throws PssInternalException;

    /**
     * Logs a message.
     * 
     * @param message
     *            Message to log.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void logMessage(String message) throws PssInternalException;

    /**
     * Creates a commit for current server.
     * 
     * @param name
     *            Commit name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void commitCreateForCurrentServer(String name) throws PssInternalException;

    /**
     * Checks if a commit exists for the current server.
     * 
     * @param name
     *            Commit name to check.
     * @return True if the commit exists.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean commitCheckOnCurrentServer(String name) throws PssInternalException;

    /**
     * Removes all commits that belong to current server.
     * 
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void commitCleanAllForCurrentServer() throws PssInternalException;
    
    /**
     * Changes the update description shown in the GUI.
     * 
     * @param message
     *            Message object.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void guiUpdateDescription(UiMessage message) throws PssInternalException;

    /**
     * Creates a backup of given paths on current server.
     * 
     * @param name
     *            Backup name.
     * @param overwrite
     *            Whether to overwrite an existing backup.
     * @param paths
     *            List of paths to backup.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void backupCreateOnCurrentServer(String name, boolean overwrite, String... paths) throws PssInternalException;

    /**
     * Deletes a backup on current server.
     * 
     * @param name
     *            Backup name created with {@code backupCreateOnCurrentServer} method.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void backupDeleteOnCurrentServer(String name) throws PssInternalException;

    /**
     * Restores backup for current server.
     * 
     * @param name
     *            Backup name created with {@code backupCreateOnCurrentServer} method.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void backupRestoreOnCurrentServer(String name) throws PssInternalException;

    /**
     * Checks whether an update is successfully installed for the current server.
     * 
     * @param update
     *            Update ID to check.
     * @return True in case update is successfully installed.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isUpdateSuccessfullyInstalledOnCurrentServer(String update) throws PssInternalException;

    /**
     * Update java classes in java JARs file located on current server.
     * 
     * @param path
     *            JAR file path.
     * @param classes
     *            Classes to update.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void updateClassesInJarOnCurrentServer(String path, String classes) throws PssInternalException;

    /**
     * Restarts the BA on current server.
     * 
     * @param type
     *            BA instance type.
     * @param technology
     *            Technology the instance belongs to.
     * @param product
     *            Product.
     * @param timeout
     *            Timeout for each agent to stop and then start.
     * @param update
     *            Update ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void restartBaOnCurrentServer(String type, String technology, String product, long timeout, String update) throws PssInternalException;

    /**
     * Updates the sync files.
     * 
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void updateSyncFiles() throws PssInternalException;

    /**
     * Initialize a service update object.
     * 
     * @param node
     *            Service XML details.
     * @param root
     *            Update root dir.
     * @param update
     *            Update ID in use.
     * @param server
     *            Product to run the service on.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void serviceUpdateInit(String node, String root, String update, String server) throws PssInternalException;
    
    /**
     * Initialize a service update object.
     * 
     * @param node
     *            Service XML details.
     * @param root
     *            Update root dir.
     * @param update
     *            Update ID in use.
     * @param server
     *            Product to run the service on.
     * @param parameters
     *            Additional flag for the service update.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public void serviceUpdateInit(String node, String root, String update, String server, boolean parameters) throws PssInternalException;

    /**
     * Deletes file on current server.
     *
     * @param filePath
     *            File name.
     * @throws PssInternalException
     *             In case the file does not exist or cannot be deleted.
     */
    public void fileDeleteOnCurrentServer(String filePath) throws PssInternalException;

    /**
     * Deletes file on current server if it exists.
     *
     * @param filePath
     *            File name.
     * @throws PssInternalException In case file cannot be deleted.
     */
    public void fileDeleteOnCurrentServerIfExists(String filePath) throws PssInternalException;

    /**
     * Creates a folder on current server.
     *
     * @param folderPath
     *               Folder path to be created.
     * @throws PssInternalException
     *              In case folder cannot be created.
     */
    public void folderCreateOnCurrentServer(String folderPath) throws PssInternalException;

    /**
     * Deletes directory with files and subdirectories on current server.
     *
     * @param folderPath
     *               Folder path to be deleted.
     * @throws PssInternalException
     *              In case the folder does not exist or cannot be deleted.
     */
    public void folderDeleteOnCurrentServer(String folderPath) throws PssInternalException;

    /**
     * Deletes directory with files and subdirectories on current server if it exists.
     *
     * @param folderPath
     *               Folder path to be deleted.
     * @throws PssInternalException
     *              In case folder cannot be deleted.
     */
    public void folderDeleteOnCurrentServerIfExists(String folderPath) throws PssInternalException;

    /**
     * Loads text file content as string on current server.
     *
     * @param file
     *            File to load.
     * @return File content as string.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String fileGetContentOnCurrentServer(String file) throws PssInternalException;

    /**
     * Loads text file content as string on given server.
     *
     * @param serverName
     *            Server name.
     * @param file
     *            File to load.
     * @return File content as string.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String fileGetContentOnServer(String serverName, String file) throws PssInternalException;
    
}
