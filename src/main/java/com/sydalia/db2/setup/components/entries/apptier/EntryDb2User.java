/*
 * Supplies the db2-user field, taking its default and editability from the cluster's registry.
 * Each call to handleDefaults, isEnabled or getRegistryUser repeats the same sequence. It fills
 * the cluster name and physical id parameters from the script results held by the
 * EntryDb2Db2Instance entry, reads the registry user, and enables the field only when none is
 * recorded. The cluster parameters are set only when still unset, and otherwise fall back to
 * instance.database.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.installers.InstallerInstanceDb2;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.LinkedList;

public class EntryDb2User extends CollectionEntryDetectOneField {

    /**
     * True only when the last registry read found no user.
     */
    private boolean m_userEnabled;
    private String m_userName;
    /**
     * Instance/database prefix that detected cluster names must carry to match.
     */
    private String m_detectedPrefix;

    public EntryDb2User(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("db2-database");
        addScope("db2-cluster-type");
        addScope("collector-server-machine-name");
        addScope("db2-instance");
        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "db2-user";
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        getUserFromScriptResult();

        // An empty registry user leaves the existing default in place instead of blanking it.
        if (!m_userName.equals("")) {
            this.getDefaults().setDefaultValue(this.getRequiredField(), m_userName);
        }
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        getUserFromScriptResult();

        return m_userEnabled;
    }

    private void getUserFromScriptResult() throws PssInternalException {
        // The cluster parameters are filled first, since they feed the registry path built in
        // getUserNameFromRegistry.
        setParameters();
        getUserNameFromRegistry();

        // Only editable when no user is recorded in the registry yet
        m_userEnabled = false;
        if (m_userName.equals("")) {
            m_userEnabled = true;
        }
    }

    private void setParameters() throws PssInternalException {
        EntryDb2Db2Instance detect = (EntryDb2Db2Instance) this.getEntries().getFirstEntryByClass(
                EntryDb2Db2Instance.class);
        LinkedList<ScriptResult> list = detect.getScriptResult();

        setDetectedPrefix();

        // Detected values only fill parameters not yet set, so values already set are kept; the
        // defaults set after the loop fill only what detection left unset.
        for (ScriptResult result : list) {
            if (result instanceof ScriptResultDetect) {
                ScriptResultDetect resultDetect = (ScriptResultDetect) result;

                // A result that matched the cluster name cannot also be the physical id, so the
                // second check is skipped.
                if (setParameter(resultDetect, "db2-cluster-name")) {
                    continue;
                }

                setParameter(resultDetect, "db2-cluster-phys-id");
            }
        }

        setDefaultClusterProperties();
    }

    /**
     * Matches only names of the form prefix plus parameter name, and writes the value only when
     * the parameter is still unset. It returns whether the name matched, even if nothing was
     * written.
     */
    private boolean setParameter(ScriptResultDetect resultDetect, String parameterName)
            throws PssInternalException {
        if (resultDetect.getDetectedName().equals(m_detectedPrefix + parameterName)) {
            this.getParameters().setParameterIfNotSet(parameterName, resultDetect.getDetectedValue());
            return true;
        }
        return false;
    }

    /**
     * Built from the instance, a slash, the database passed through EnhancedString.upper, and a
     * trailing slash; it must match the names produced by the instance script.
     */
    private void setDetectedPrefix() throws PssInternalException {
        m_detectedPrefix = getParameters().getParameterValue("db2-instance", true) + "/"
                + EnhancedString.upper(getParameters().getParameterValue("db2-database", true)) + "/";
    }

    private void setDefaultClusterProperties() throws PssInternalException {
        // For example, instance db2inst1 and database sample give db2inst1.sample for both the
        // cluster name and the physical id.
        String defaultClusterName = getParameters().getParameterValue("db2-instance", true) + "."
                + getParameters().getParameterValue("db2-database", true);

        getParameters().setParameterIfNotSet("db2-cluster-name", defaultClusterName);
        getParameters().setParameterIfNotSet("db2-cluster-phys-id", defaultClusterName);
    }

    private void getUserNameFromRegistry() throws PssInternalException {
        // Reset first, so a failed read leaves an empty name rather than the previous one.
        m_userName = "";
        String clusterPath = InstallerInstanceDb2.getClusterRegistryPath(getSetupProcess());
        String path = clusterPath + "db2-user";

        try {
            m_userName = RegistryWrapper.getValue(path, getSetupProcess());
            // Reached only on a successful read; it makes the recorded user both the parameter and
            // a forced default.
            this.setParameterAndForceDefaults("db2-user", m_userName);
        }
        catch (InfraException ieNotExist) {
            SetupLogger.getLogger().fine("ignoring errors cluster " + path + " does not exist in registry", ieNotExist);
        }
    }

    /**
     * Recomputes everything before answering, so callers always see the current registry state;
     * EntryDb2UserValidation relies on this.
     */
    public String getRegistryUser() throws PssInternalException {
        getUserFromScriptResult();
        return m_userName;
    }
}
