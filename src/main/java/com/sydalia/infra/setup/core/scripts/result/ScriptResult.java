/*
 * Abstract base for parsed script output. Each handler gets the running Script and SetupProcess
 * through setters, reads its data from the script in analyzeResult, and reports through saveResult
 * whether it is kept.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.resource.ResourceStream;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class ScriptResult{
	private Script m_script;
	private SetupProcess m_process;
	
	public abstract void analyzeResult()throws PssInternalException;
	public abstract boolean saveResult();
	
	protected SetupProcess getSetupProcess(){
		return m_process;
	}
	
	
	public ScriptResult(){
	}
	
	public void setSetupProcess(SetupProcess process){
		m_process = process;
	}
	
	public void setScript(Script script){
		m_script = script;
	}

	protected Script getScript() throws PssInternalException{
		return m_script;
	}
	
	/**
	 * Reads one UiMessage from the script's stdout through ResourceStream; any exception,
	 * including one caused by an unset script, becomes an InfraException.
	 */
	protected UiMessage getResourceFromScript() throws PssInternalException{
		try{
			ResourceStream resourceStream = new ResourceStream(getScript().getStdout());
			return resourceStream.readResource();
		}catch(Exception e){
			throw new InfraException(e, "error getting resource from script result");
		}
	}
	
}
