/*
 * A helper that lets server entries build their scopes and decide mandatory status from a prefixed
 * server-name parameter (prefix + "-server-machine-name") and an optional parameter saying whether
 * the server exists. Entries call handleScope in their constructors to register the base scopes.
 * isScopeExists later adds per-server scopes such as server-machine-port-<name>, and records each
 * one so that a repeat call with the same prefix first removes the old scope. The remaining
 * methods build per-server parameter names by appending the server name, copy defaults between
 * names, and load the installed DbServer.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.LinkedList;

public class ServerEntryUtil {

    private String m_serverPrefix;
    private String m_existsParameter;

    /**
     * The two lists are parallel: index i of m_addedScopePrefixes is the prefix that produced
     * scope i in m_addedScopesValues. removeOldScopes relies on both keeping the same length and
     * order.
     */
    private LinkedList<String> m_addedScopePrefixes = new LinkedList<String>();
    private LinkedList<String> m_addedScopesValues = new LinkedList<String>();

    public ServerEntryUtil(String serverPrefix, String existsParameter) {
        m_serverPrefix = serverPrefix;
        m_existsParameter = existsParameter;
    }

    public void handleScope(CollectionEntry entry) throws PssInternalException {
        entry.addScope(m_serverPrefix + "-server-machine-name");
        if (m_existsParameter != null) {
            entry.addScope(m_existsParameter);
        }
    }

    public boolean isScopeExists(CollectionEntry entry, String serverParameterPrefix, boolean isSilent) throws PssInternalException {
        // A null prefix means no per-server scope is wanted, so the entry counts as in scope with
        // nothing added.
        if (serverParameterPrefix == null) {
            return true;
        }
        if (m_existsParameter != null) {
            // The exists parameter must be present and true. A null value (not yet answered) or
            // false puts the entry out of scope.
            Boolean isExists = entry.getParameters().getParameterValueAsBoolean(m_existsParameter, isSilent);
            if (isExists == null) {
                return false;
            }
            if (!isExists) {
                return false;
            }
        }

        String name = entry.getParameters().getParameterValue(m_serverPrefix + "-server-machine-name", isSilent);
        // With no server name there is no per-server scope to add, but the entry still counts as
        // in scope.
        if (name == null) {
            return true;
        }

        // A proxy must have been detected before per-server scopes apply.
        if (entry.getParameters().getParameter("detected-proxy-id", false) == null) {
            return false;
        }

        // When the product is already installed on the server, these parameters are not collected,
        // so the entry is out of scope.
        if (SetupProcessServer.isInstalledOnServer(entry.getParameters(), m_serverPrefix)) {
            return false;
        }

        // replace scopes previously added for the same prefix
        removeOldScopes(entry, serverParameterPrefix);
        // Example: prefix server-machine-port- and name srv1 give the scope
        // server-machine-port-srv1. If the name later becomes srv2, the srv1 scope is removed
        // before the srv2 scope is added.
        String scope = serverParameterPrefix + name;
        entry.addScope(scope);
        m_addedScopePrefixes.add(serverParameterPrefix);
        m_addedScopesValues.add(scope);
        return true;
    }

    private void removeOldScopes(CollectionEntry entry, String serverParameterPrefix) throws PssInternalException {
        Iterator<String> prefixes = m_addedScopePrefixes.iterator();
        Iterator<String> values = m_addedScopesValues.iterator();

        while (prefixes.hasNext()) {
            // Both iterators advance and remove together, which keeps the lists aligned. Entries
            // are removed only when their prefix matches, so scopes from other prefixes stay.
            String scope = values.next();
            String prefix = prefixes.next();
            if (prefix.equals(serverParameterPrefix)) {
                entry.removeScope(scope);
                prefixes.remove();
                values.remove();
            }
        }
    }


    public boolean isMandatory(CollectionEntry entry) throws PssInternalException {
        return isMandatory(entry, false);
    }

    public boolean isMandatory(CollectionEntry entry, boolean isRequiredForExistingServer) throws PssInternalException {
        // When the operation mode ignores parameter changes, nothing is mandatory.
        if (ServerOperationMode.produce(entry.getParameters()).isIgnoreParametersChange()) {
            return false;
        }

        if (m_existsParameter == null) {
            return true;
        }

        // Unlike in isScopeExists, a null answer here makes the entry mandatory; only an explicit
        // false clears it.
        Boolean isExists = entry.getParameters().getParameterValueAsBoolean(m_existsParameter, true);
        if (isExists == null) {
            return true;
        }
        if (!isExists) {
            return false;
        }

        //if already configured on server
        if  (!isRequiredForExistingServer) {
            // This block is skipped when isRequiredForExistingServer is true, as
            // EntryServerVersionValidate requests. Otherwise a named server that is already
            // installed makes the entry not mandatory.
            String parameter = m_serverPrefix + "-server-machine-name";
            if (entry.getParameters().getParameter(parameter, false) != null) {
                if (SetupProcessServer.isInstalledOnServer(entry.getParameters(), m_serverPrefix)) {
                    return false;
                }
            }
        }

        return true;
    }

    public String getRequiredField(CollectionEntry entry, String requiredField) throws PssInternalException {
        String name = entry.getParameters().getParameterValue(m_serverPrefix + "-server-machine-name", false);
        if (name == null) {
            // Returns an empty string, not null, when no server name is set. Otherwise, for
            // example, server-machine-port- with srv1 gives server-machine-port-srv1.
            return "";
        }
        return requiredField + name;
    }

    public int getServerPort(CollectionEntry entry) throws PssInternalException {
        String portParameter = getParameterName(entry, "server-machine-port-");
        // A default value takes precedence over the entered parameter; the parameter is read only
        // when no default exists.
        Integer port = entry.getDefaults().getParameterValueAsInteger(portParameter);
        if (port == null) {
            port = entry.getParameters().getParameterValueAsInteger(portParameter, true);
        }
        return port;
    }

    public String getServerFullName(CollectionEntry entry) throws PssInternalException {
        String serverName = getServerName(entry);
        String parameter = "server-machine-physical-name-" + serverName;
        // A physical name stored under server-machine-physical-name-<name> overrides the logical
        // name. Without one, the logical name is returned.
        String value = entry.getParameters().getParameterValue(parameter, false);
        if (value != null) {
            return value;
        }

        return getServerName(entry);
    }

    public String getServerName(CollectionEntry entry) throws PssInternalException {
        String parameter = m_serverPrefix + "-server-machine-name";
        return entry.getParameters().getParameterValue(parameter, true);
    }

    public String getServerParameter(CollectionEntry entry) throws PssInternalException {
        return m_serverPrefix + "-server-machine-name";
    }

    public String getParameterName(CollectionEntry entry, String parameter) throws PssInternalException {
        String name = getServerName(entry);
        return parameter + name;
    }


    public void setDefaultForChangedServerName(CollectionEntry entry, String parameterName) throws PssInternalException {
        // Defaults are copied only when a GUI is present; runs without a GUI skip this.
        if (entry.getSetupProcess().getGuiApi() == null) {
            return;
        }

        String value = entry.getParameters().getParameterValue(getParameterName(entry, parameterName), true);
        // The per-server value is stored under the bare parameter name, so
        // loadDefaultForChangedServerName can copy it back under the new server's name.
        entry.getDefaults().setDefaultValue(parameterName, value);
    }

    public boolean loadDefaultForChangedServerName(CollectionEntry entry, String parameterName) throws PssInternalException {
        if (entry.getSetupProcess().getGuiApi() == null) {
            return false;
        }
        // After a server rename, the stored default is copied to the parameter named with the
        // current server. It returns true only when a value was copied.
        if (!(entry.getSetupProcess() instanceof SetupProcessServer)) { //only in server installations
            return false;
        }

        String value = entry.getDefaults().getParameterValue(parameterName);
        if (value == null) {
            return false;
        }
        entry.getDefaults().setDefaultValue(getParameterName(entry, parameterName), value);
        return true;
    }


    //get server if installed only
    public DbServer getInstalledDbServer(CollectionEntry entry) throws PssInternalException {
        // Returns null both when the proxy has no record for the name and when the record has no
        // registered listener.
        DbServer dbServer = DbServer.loadByProxyAndName(entry.getSetupProcess().getProxy(), getServerName(entry), false, false);
        if (dbServer != null) {
            if (!RegisteredProductInfrastructure.containsListener(dbServer, false)) {
                dbServer = null;
            }
        }
        return dbServer;
    }

}
