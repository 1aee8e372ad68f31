/*
 * Takes the XML returned by an auto-discovery script and rejects it when any level reports an
 * error. Only then does it mark the script finished with full progress.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptAutoDiscovery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import org.jdom.Element;

public class ScriptResultXml extends ScriptResult{
	private Element m_result;

	@Override
	public void analyzeResult() throws PssInternalException {
		Script script = getScript();
		// Only a ScriptAutoDiscovery carries returned XML, so any other Script type fails before
		// anything is stored.
		if (!(script instanceof ScriptAutoDiscovery)){
			throw new InfraException(null, "can't analyze script result, the script doesn't match the expected script type");
		}else{
			m_result = ((ScriptAutoDiscovery)script).getReturnedXml();
		}
		// Errors are checked first, so a failing answer leaves the script unfinished and the
		// progress unchanged here.
		checkForErrors();
		setProgressCompleted();
	}
	
	
	private void setProgressCompleted() throws PssInternalException{
		Script script = getScript();
		script.setFinished();
		
		GuiApiProgress guiApiProgress = script.getScriptGuiApi();
		// In non-GUI mode the script is still marked finished, but the progress is not touched.
		if (GuiApi.isGuiMode(guiApiProgress)){
			Progress progress = guiApiProgress.getProgress();
			progress.setStatus(100, 100, "script update from returned XML");
			guiApiProgress.setProgress(progress);
		}
	}
	
	
	private void checkForErrors() throws PssInternalException{
		try{
			XmlAnswer.checkNoErrorAllLevels(m_result);
		}catch(XMLAnswerException e){
			throw new InfraException(e, "erros found in detector response");
		}
	}

	@Override
	public boolean saveResult() {
		return true;
	}
	
	public Element getXmlResult(){
		return m_result;
	}
	
	/**
	 * Lets a caller supply the XML directly without running analyzeResult.
	 */
	public void setResult(Element result){
		m_result = result;
	}

}
