/*
 * Verifies a DB2 instance by running the ud-instance-verify script. It then derives instance-name
 * and fills the cluster, version, home, bits and tablespace values from the detected results. When
 * the script reports that running is not required, fixed values are set instead. Tablespace and
 * container defaults prefer registry values read through EntryDb2Tablespace and
 * EntryDb2TablespaceContainer. The static getScriptInput is shared with EntryDb2Tablespace, so
 * both scripts start from the same input. This entry runs at VALUES_BYPASS priority.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.installers.InstallerDb2Collector;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.LinkedList;

public class EntryVerifyDb2Instance extends CollectionEntryVerifierNoResponse {

    /**
     * Instance/database prefix; it is set in execute before setCluster reads it through
     * setParameter.
     */
    private String m_detectedPrefix;

    public EntryVerifyDb2Instance(final SetupProcess aSetupProcess) throws PssInternalException {
        super(aSetupProcess, null);
        addScope("collector-server-machine-name");
        addScope("db2-instance");
        addScope("db2-database");
        addScope("db2-partition");
        addScope("db2-user");
        addScope("db2-encrypted-password");
        addScope("db2-port");
        addScope("setup-mode");
        addScope("detected-proxy-id");
    }

    @Override
    protected void execute() throws PssInternalException {
        SetupProcessTier setupProcess = (SetupProcessTier) getSetupProcess();
        ScriptInput scriptInput = getScriptInput(setupProcess);
        // Only this script gets the tbs-list line; the shared input used by EntryDb2Tablespace
        // does not include it.
        scriptInput.addLine("tbs-list", false);

        ScriptCollection script = runScript(setupProcess, "ud-instance-verify", scriptInput, setupProcess.getInstanceDbServer());

        // Must come before the bypass branch, which reads instance-name.
        setInstanceName(getParameters());

        setDetectedPrefix();

        // Results are used only when the script reports that running is required; otherwise fixed
        // values replace detection.
        if (script.isRunScriptRequired()) {
            setCluster(script.getScriptResults());
        }
        else {
            setParamtersBypass();
        }
    }

    /**
     * Two name forms are matched. The cluster name and physical id carry the instance/database
     * prefix. Version, home and bits carry only the instance plus a slash, so for instance
     * db2inst1 the name db2inst1/db2-home sets db2-home. Unlike EntryDb2User, matching values
     * overwrite existing parameters.
     */
    private void setCluster(LinkedList<ScriptResult> list) throws PssInternalException {
        String detectedInstancePrefix = getParameters().getParameterValue("db2-instance", true) + "/";
        String detectedVersion = detectedInstancePrefix + "db2-version";
        String detectedHome = detectedInstancePrefix + "db2-home";
        String detectedBits = detectedInstancePrefix + "db2-bits";

        for (ScriptResult result : list) {
            if (result instanceof ScriptResultDetect) {
                ScriptResultDetect resultDetect = (ScriptResultDetect) result;

                if (setParameter(resultDetect, "db2-cluster-name")) {
                    continue;
                }
                if (setParameter(resultDetect, "db2-cluster-phys-id")) {
                    continue;
                }

                if (resultDetect.getDetectedName().equals(detectedBits)) {
                    this.getParameters().setParameter("db2-bits", resultDetect.getDetectedValue());
                }
                else if (resultDetect.getDetectedName().equals(detectedVersion)) {
                    this.getParameters().setParameter("db2-version", resultDetect.getDetectedValue());
                }
                else if (resultDetect.getDetectedName().equals(detectedHome)) {
                    this.getParameters().setParameter("db2-home", resultDetect.getDetectedValue());
                }
                else if (resultDetect.getDetectedName().equals("db2-default-tablespace")) {
                    setDefaultTablespace(resultDetect);
                    setDefaultTablespaceContainer(resultDetect);
                }
            }
        }

        // A db2-tablespace that is still unset takes the current default, which is the registry or
        // detected value when that result appeared.
        this.getParameters().setParameterIfNotSet("db2-tablespace",
                this.getDefaults().getParameterValue("db2-tablespace"));
    }

    // Fixed values used when the verification script is not run
    private void setParamtersBypass() throws PssInternalException {
        Parameters parameters = getParameters();

        // instance-name comes from setInstanceName in execute. For example, db2inst1.sample.0 on
        // server host1 gives the cluster name db2inst1.sample.0(host1) and the physical id
        // db2inst1.sample.0.host1.
        String instance = parameters.getParameterValue("instance-name", true);
        String server = parameters.getParameterValue("collector-server-machine-name", true);

        this.getParameters().setParameter("db2-cluster-name", instance + "(" + server + ")");
        this.getParameters().setParameter("db2-cluster-phys-id", instance + "." + server);
        this.getParameters().setParameter("db2-version", "09.01.2");
        this.getParameters().setParameter("db2-home", "/opt/IBM/db2/V9.1");
        this.getParameters().setParameter("db2-default-tablespace",
                "I3_TBS");
        this.getParameters().setParameter("db2-tablespace", "I3_TBS");
        // Unlike the other fixed values, the container is also forced as a default.
        this.setParameterAndForceDefaults("db2-tablespace-container",
                "I3_TBS");
        this.getParameters().setParameter("db2-bits", "32");
    }

    /**
     * Same name match as in EntryDb2User, but setParameter replaces any value already set.
     */
    private boolean setParameter(ScriptResultDetect resultDetect, String parameterName)
            throws PssInternalException {
        if (resultDetect.getDetectedName().equals(m_detectedPrefix + parameterName)) {
            this.getParameters().setParameter(parameterName, resultDetect.getDetectedValue());
            return true;
        }
        return false;
    }

    private void setDefaultTablespace(ScriptResultDetect resultDetect) throws PssInternalException {
        EntryDb2Tablespace db2Tablespace = (EntryDb2Tablespace) this.getEntries().getFirstEntryByClass(
                EntryDb2Tablespace.class);
        String tablespace = db2Tablespace.getTablespaceFromRegistry();

        // An empty registry result means nothing is recorded, so the detected value becomes the
        // default.
        if (tablespace.equals("")) {
            tablespace = resultDetect.getDetectedValue();
        }
        this.getDefaults().setDefaultValue("db2-tablespace", tablespace);
    }

    private void setDefaultTablespaceContainer(ScriptResultDetect resultDetect) throws PssInternalException {
        EntryDb2TablespaceContainer db2Tablespace = (EntryDb2TablespaceContainer) this.getEntries().getFirstEntryByClass(
                EntryDb2TablespaceContainer.class);
        String tablespaceContainer = db2Tablespace.getTablespaceContainerFromRegistry();

        // The same registry-first rule applied to the container; the detected default tablespace
        // name doubles as the container default.
        if (tablespaceContainer.equals("")) {
            tablespaceContainer = resultDetect.getDetectedValue();
        }

        this.getDefaults().setDefaultValue("db2-tablespace-container", tablespaceContainer);
    }

    /**
     * Builds the collector's script input and adds a reinstall line. EntryDb2Tablespace also calls
     * this, so any line added here reaches both scripts.
     */
    public static ScriptInput getScriptInput(SetupProcessTier setupProcess) throws PssInternalException {
        ScriptInput scriptInput = InstallerDb2Collector.getScriptInput(setupProcess);
        boolean editMode = false;

        if ("setup-mode".equals(FactorySetupMode.EDIT.getCode())) {
            editMode = true;
        }
        scriptInput.addLine("reinstall", editMode);
        return scriptInput;
    }

    /**
     * For example, db2inst1, sample and partition 0 give the instance-name db2inst1.sample.0.
     */
    public static void setInstanceName(Parameters parameters) throws PssInternalException {
        String db2Instance = parameters.getParameterValue("db2-instance", true);
        String db2Database = parameters.getParameterValue("db2-database", true);
        String db2Partition = parameters.getParameterValue("db2-partition", true);

        String instanceName = db2Instance + "." + db2Database + "." + db2Partition;

        parameters.setParameter("instance-name", instanceName);
    }

    private void setDetectedPrefix() throws PssInternalException {
        // Must produce the same prefix form as EntryDb2User so that both entries match the same
        // cluster result names.
        m_detectedPrefix = getParameters().getParameterValue("db2-instance", true) + "/"
                + EnhancedString.upper(getParameters().getParameterValue("db2-database", true)) + "/";
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.VALUES_BYPASS;
    }

}
