/*
 * Offers the db2-tablespace field as a choice from a list. Each call to getList or isEnabled first
 * reads the cluster's registry value. When a tablespace is recorded there, the list holds only
 * that name and the field is turned off. Otherwise the ud-detect-tablespaces script is run once
 * per instance, and its results both fill the list and set the field's default. The other entries
 * in this package call getTablespaceFromRegistry and isTablespaceEnabled, so this entry's state
 * also decides how those entries behave.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.installers.InstallerInstanceDb2;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryDb2Tablespace extends CollectionEntryDetectList {

    /**
     * The detection script stays null until a lookup finds no registry value; it is built and
     * invoked once, and later lookups reuse its results.
     */
    private ScriptCollection m_script;
    /**
     * The choices returned by getList; they are rebuilt on every lookup rather than cached.
     */
    private LinkedList<String> m_tablesapcesList;
    /**
     * Starts true and is set to false once a registry value is found; nothing in this class sets
     * it back to true.
     */
    private boolean m_tablespaceEnabled;

    public EntryDb2Tablespace(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        m_script = null;
        m_tablespaceEnabled = true;
        addScope("db2-instance");
        addScope("db2-database");
        addScope("db2-partition");
        addScope("db2-user");
        addScope("db2-encrypted-password");
        addScope("db2-port");
        addScope("db2-cluster-name");
        addScope("db2-cluster-phys-id");
        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "db2-tablespace";
    }

    @Override
    protected List<String> getList() throws PssInternalException {
        // The lookup is repeated on each call, so a value that appears in the registry between
        // calls replaces the detected choices.
        getTablespaceParameters();

        return m_tablesapcesList;
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        // isEnabled repeats the whole lookup, so asking whether the field is editable can also
        // trigger the first script run.
        getTablespaceParameters();

        return this.isTablespaceEnabled();
    }

    public boolean isTablespaceEnabled() {
        return m_tablespaceEnabled;
    }

    private void getTablespaceParameters() throws PssInternalException {
        String defaultTablespace = getTablespaceFromRegistry();

        // An empty string is what getTablespaceFromRegistry returns when the registry read fails,
        // so that case falls through to script detection.
        if (defaultTablespace.equals("")) {
            if (m_script == null) {
                // Guarding on null keeps the script from being invoked again; getTablespacesList
                // below still re-reads the stored results each time.
                runScript();
            }

            getTablespacesList();
        }
        else {
            // A tablespace already recorded in the registry is fixed and cannot be changed
            m_tablesapcesList = new LinkedList<String>();
            m_tablesapcesList.add(defaultTablespace);
            m_tablespaceEnabled = false;
        }
    }

    /**
     * Reads the value at the cluster path plus db2-tablespace. On success it also sets the
     * parameter and forces it as the default, so the recorded value wins over any detected
     * default. An InfraException from the read is logged at fine level and yields an empty string.
     * EntryVerifyDb2Instance and EntryDb2TablespaceValidation call this method directly.
     */
    public String getTablespaceFromRegistry() throws PssInternalException {
        String existingTablespace = "";
        String clusterPath = InstallerInstanceDb2.getClusterRegistryPath(getSetupProcess());
        String tablespacePath = clusterPath + "db2-tablespace";

        try {
            existingTablespace = RegistryWrapper.getValue(tablespacePath, getSetupProcess());

            // This runs only when getValue returned without throwing; a failed read leaves
            // parameters and defaults untouched.
            this.setParameterAndForceDefaults("db2-tablespace", existingTablespace);
        }
        catch (InfraException ieDB2Tablespace) {
            SetupLogger.getLogger().fine("ignoring errors cluster " + tablespacePath
                    + " does not exist in registry", ieDB2Tablespace);
        }

        return existingTablespace;
    }

    private void runScript() throws PssInternalException {
        SetupProcessTier setupProcess = (SetupProcessTier) getSetupProcess();
        // Reuses the verifier's shared script input, so both scripts receive the same collector
        // lines and reinstall flag.
        ScriptInput scriptInput = EntryVerifyDb2Instance.getScriptInput(setupProcess);

        m_script = new ScriptCollection(setupProcess, "ud-detect-tablespaces", scriptInput,
                setupProcess.getInstanceDbServer());
        // The script is flagged as optional detection before invoke.
        m_script.setOptionalDetection(true);
        m_script.invoke();
    }

    private LinkedList<ScriptResult> getScriptResults() throws PssInternalException {
        LinkedList<ScriptResult> scriptDetectList;
        // When the script reports that running is not required, a synthetic result takes the place
        // of its output, so the default-setting branch in getTablespacesList still runs.
        if (m_script.isRunScriptRequired()) {
            scriptDetectList = m_script.getScriptResults();
        }
        else {
            scriptDetectList = getScriptResultBypass();
        }
        return scriptDetectList;
    }

    /**
     * Builds a single result named db2-default-tablespace. With it, only the field's default is
     * set and the choice list stays empty.
     */
    private LinkedList<ScriptResult> getScriptResultBypass() {
        LinkedList<ScriptResult> scriptDetectList = new LinkedList<ScriptResult>();
        ScriptResultDetect tablespaceDefault = new ScriptResultDetect();
        tablespaceDefault.setDetectedName("db2-default-tablespace");
        tablespaceDefault.setDetectedValue("I3_DB2_DEFAULT_TABLESPACE");
        scriptDetectList.add(tablespaceDefault);

        return scriptDetectList;
    }

    /**
     * Sorts the results by detected name: db2-default-tablespace sets the default, db2-tablespace
     * adds a choice, and any other name or non-detect result is ignored. For example, results
     * default=A, tablespace=A, tablespace=B give the default A and the list [A, B].
     */
    private void getTablespacesList() throws PssInternalException {
        m_tablesapcesList = new LinkedList<String>();
        for (ScriptResult result : getScriptResults()) {
            if (result instanceof ScriptResultDetect) {
                ScriptResultDetect detect = (ScriptResultDetect) result;

                if (detect.getDetectedName().equals("db2-default-tablespace")) {
                    getDefaults().setDefaultValue("db2-tablespace", detect.getDetectedValue());
                }
                else if (detect.getDetectedName().equals("db2-tablespace")) {
                    m_tablesapcesList.add(detect.getDetectedValue());
                }
            }
        }
    }
}
