/*
 * Reads a message resource from the script output and shows it as the script's progress message;
 * like plain progress, it is not saved.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

public class ScriptResultProgressResource extends ScriptResult{
	
	
	public ScriptResultProgressResource(){
	}
	
	public boolean saveResult(){
		return false;
	}
	
	public void analyzeResult() throws PssInternalException{ 
		UiMessage uiMessage = getResourceFromScript();
		GuiApiProgress.updateProgressMessage(getScript().getScriptGuiApi(), uiMessage);
	}
	
}
