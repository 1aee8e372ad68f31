/*
 * Verifies the Tuxedo instance and then records the Tuxedo user id. execute runs is-tuxedo-verify
 * on the collector database server, using input from the Tuxedo setup process. setTuxedoUserId
 * then runs is-tuxedo-detect and stores tuxedo-user-id from the first detect result whose name
 * ends in tux_uid. When the detect script reports that no run is required, it stores the fixed
 * value tuxedo_user instead. If the verify invoke throws, no user id is set.
 */
package com.sydalia.insight.setup.components.entries.apptier.tuxedo;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.insight.setup.components.processes.SetupProcessTierTuxedo;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryTuxedoVerifyInstance extends CollectionEntryVerifierNoResponse
{
	public EntryTuxedoVerifyInstance(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, null);
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		addScope("tuxedo-domain");
		addScope("instance-name");
		addScope("tuxedo-config-file");
		addScope("tuxedo-directory");
		addScope("tuxedo-version");
	}

	@Override
	protected void execute() throws PssInternalException
	{
		SetupProcessTierTuxedo setupProcessTierTuxedo = (SetupProcessTierTuxedo) getSetupProcess();
		ScriptInput input = setupProcessTierTuxedo.getTuxedoScriptInput();
		ScriptCollection script = new ScriptCollection(setupProcessTierTuxedo, "is-tuxedo-verify", input, setupProcessTierTuxedo.getCollectorDbServer());
		script.setOldStdoutFormat(true, false);
		script.invoke();
		setTuxedoUserId(setupProcessTierTuxedo);
	}

	private void setTuxedoUserId(SetupProcessTierTuxedo setupProcessTierTuxedo) throws PssInternalException
	{
		DbServer dbServer = setupProcessTierTuxedo.getInstanceDbServer();
		// For a server named db1 and an instance named dom1, the path is
		// /registry/instances/tuxedo/db1/dom1.
		String path = "/registry/instances/tuxedo/" + dbServer.getName() + "/" + setupProcessTierTuxedo.getInstanceName();
		ScriptInput input = new ScriptInput();
		input.addLineWithoutValue(setupProcessTierTuxedo.getInstanceDbServer().getInstallationFolder());
		input.addLineWithoutValue(path);
		// Joins the tux_config key under that path and the tuxedo-config-file value with a space,
		// for example /registry/instances/tuxedo/db1/dom1/tux_config followed by the file path.
		input.addLineWithoutValue(path + "/tux_config " + getParameters().getParameterValue("tuxedo-config-file", true));
		input.setAutoInput(false);
		ScriptCollection script = new ScriptCollection(setupProcessTierTuxedo, "is-tuxedo-detect", input, setupProcessTierTuxedo.getCollectorDbServer());
		script.setOldStdoutFormat(true, true);
		script.invoke();

		if(script.isRunScriptRequired())
		{
			boolean found = false;
			for(ScriptResult scriptResult : script.getScriptResults())
			{
				if(!(scriptResult instanceof ScriptResultDetect))
					continue;
				String name = ((ScriptResultDetect) scriptResult).getDetectedName();
				String value = ((ScriptResultDetect) scriptResult).getDetectedValue();
				// Only the end of the name is matched, so any name ending in tux_uid counts, and
				// the loop stops at the first match.
				if(name.endsWith("tux_uid"))
				{
					getParameters().setParameter("tuxedo-user-id", value);
					found = true;
					break;
				}
			}
			// If the script did run but produced no tux_uid result, that is an error, not a fall
			// back to the default id.
			if(! found)
				throw new InfraException(null, "could not find Tuxedo user id in script results");
		}
		else
		{
			getParameters().setParameter("tuxedo-user-id", "tuxedo_user");
		}
	}}
