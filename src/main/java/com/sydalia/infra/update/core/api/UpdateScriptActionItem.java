/*
 * Handles ACTION-RESOURCE script results by turning the reported resource into a UI message and
 * adding it to the owning script, which must be an UpdateScript for the cast to succeed.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.setup.core.scripts.result.ScriptResultActionResource;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class UpdateScriptActionItem extends ScriptResultActionResource
{

	@Override
	public void analyzeResult() throws PssInternalException 
	{
		UiMessage uiMessage = getResourceFromScript();
		UpdateScript script = (UpdateScript) getScript();
		script.addActionItem(uiMessage);
	}

}
