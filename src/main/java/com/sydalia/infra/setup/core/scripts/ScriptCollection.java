/*
 * Script variant used for collection. Both constructors set the expected time to zero and turn
 * action items off. Optional detection lets a failure be logged instead of thrown, but only
 * outside GUI mode.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class ScriptCollection extends ScriptRenameMove {

	private boolean m_optional = false;

	public ScriptCollection(SetupProcess process, String serviceId,
			ScriptInput input, DbServer dbServer) throws PssInternalException {
		super(process, serviceId, input, dbServer);
		
		setExpectedTimeSeconds(0);
	    setAllowActionItems(false);
	}
	
	public ScriptCollection(SetupProcess process, String serviceId,
			ScriptInput input, String alias, boolean runOnBa) throws PssInternalException {
		super(process, serviceId, input, alias, runOnBa);
		
		setExpectedTimeSeconds(0);
		setAllowActionItems(false);
	}
	
	/**
	 * Ignore is changed only when the registry has not already allowed it, so an ignore granted
	 * there survives. Optional detection removes the Ok button.
	 */
	public void setOptionalDetection(boolean optional) {
		m_optional = optional;
		if (!isAllowIgnore()) {
			setIncludeIgnore(optional);	
		}
		setIncludeOk(!optional);
	}
	
	/**
	 * A failure is swallowed only when detection is optional and there is no GUI. In that case it
	 * is logged at config level with code "1000176".
	 */
	public void invoke() throws PssInternalException {
		
		try {
			super.invoke();
		} catch (PssInternalException e) {
			if (!m_optional) {
				throw e;
			}
			if (GuiApi.isGuiMode(getGuiApi())) {
				throw e;
			}
			
			CliLogger.getLogger().config("1000176", e);
		}
		
	}
}
