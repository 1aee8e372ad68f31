/*
 * Reads a message resource from the script output and records it as an action item of the setup
 * process, tied to the script's component installation.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class ScriptResultActionResource extends ScriptResult{
	
	public boolean saveResult(){
		return true;
	}
	
	/**
	 * Needs setScript and setSetupProcess first; nothing is added when the installation is
	 * missing.
	 */
	public void analyzeResult() throws PssInternalException{ 
		UiMessage uiMessage = getResourceFromScript();
		ComponentInstallation installation = getScript().getComponentInstallation();	
		if (installation==null){
			throw new InfraException(null, "installation is missing for script");
		}
		
		ActionItem item = new ActionItem(installation, getSetupProcess(), uiMessage);
		getSetupProcess().getActionItems().add(item);
	}
}
