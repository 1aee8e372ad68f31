/*
 * Detects SQL Server instance names for the instance-name field. It runs the "sq-detect-instances"
 * collection script against the server where the focal product type is installed on the current
 * proxy. Detected values are gathered from the script results into a list, which is sorted before
 * returning. getList casts the setup process to SetupProcessTierSqlServer, so any other process
 * type makes it throw ClassCastException.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EntrySqlServerDetectInstances extends CollectionEntryDetectList
{
    public EntrySqlServerDetectInstances(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException
    {
        return "instance-name";
    }

    @Override
    protected List<String> getList() throws PssInternalException
    {
        SetupProcessTierSqlServer setupProcessSqlServer = (SetupProcessTierSqlServer)getSetupProcess();
        
        List<String> instances = new LinkedList<String>();
        ScriptInput inputParams = new ScriptInput();
        // With automatic input turned off, the placeholder line "dummy" is the only input this
        // method adds.
        inputParams.setAutoInput(false);
        inputParams.addLineWithoutValue("dummy");

        DbServer server = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy());
        
        ScriptCollection script = new ScriptCollection(setupProcessSqlServer, "sq-detect-instances", inputParams, server);
        // Optional detection is switched on before invoke, the only point where it can affect the
        // run.
        script.setOptionalDetection(true);
        script.invoke();

        LinkedList<ScriptResult> results = script.getScriptResults();
        for (ScriptResult scriptResult : results)
        {
            // Results of any other ScriptResult type are skipped. If no ScriptResultDetect is
            // present, the method returns an empty list.
            if (scriptResult instanceof ScriptResultDetect)
            {                
                ScriptResultDetect sr = (ScriptResultDetect) scriptResult;
                instances.add(sr.getDetectedValue());
            }
        }

        // The sort is case-sensitive and natural for strings, and duplicates are kept. For
        // example, "SQL2" sorts before "dev" because 'S' (83) comes before 'd' (100).
        Collections.sort(instances);

        return instances;
    }
}
