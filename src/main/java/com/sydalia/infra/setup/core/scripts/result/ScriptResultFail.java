/*
 * Reads a script's error message from stdout, shows it as progress and always throws it as an
 * InfraException.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

public class ScriptResultFail extends ScriptResult{
	private UiMessage m_error;
	
	public ScriptResultFail(){
	}
	
	public boolean saveResult(){
		return true;
	}
	
	public void analyzeResult() throws PssInternalException{ 
		// Stored before the throw, so getError still returns it to a caller that catches the
		// exception.
		m_error = getResourceFromScript();
		
		GuiApiProgress.updateProgressMessage(getScript().getScriptGuiApi(), m_error);
		throw new InfraException(m_error);
	}
	
	public UiMessage getError(){
		return m_error;
	}
	
}
