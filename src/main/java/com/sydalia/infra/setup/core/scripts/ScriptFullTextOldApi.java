/*
 * Collection script whose whole stdout becomes one ScriptResultActionText instead of being parsed
 * line by line. It marks itself finished after that one result, so checkFinished always passes
 * once the result is analyzed.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultActionText;
import com.sydalia.shared.util.exception.PssInternalException;

public class ScriptFullTextOldApi extends ScriptCollection {
	private String m_result;

	public ScriptFullTextOldApi(SetupProcess process, String serviceId,
			ScriptInput input, DbServer dbServer) throws PssInternalException {
		super(process, serviceId, input, dbServer);
	}
	
	/**
	 * No lines are read here. The single result is analyzed with false and always saved, and
	 * setFinished keeps checkFinished from raising.
	 */
	protected void loopOnScriptResults() throws PssInternalException {
		ScriptResultActionText scriptResult = new ScriptResultActionText();
		scriptResult.setScript(this);
		scriptResult.setSetupProcess(getSetupProcess());
		scriptResult.analyzeResult(false);
		
		getScriptResults().addLast( scriptResult );
		setFinished();
	}
	
	public String getText() {
		return m_result;
	}
	

}
