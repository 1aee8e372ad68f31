/*
 * Turns the tag word a script prints into a new ScriptResult handler looked up in a ClassesTable.
 * It keeps only the first word of the tag line and can refuse action-resource results.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

public class FactoryResult{
	protected ClassesTable<ScriptResult> m_results;
	
	public FactoryResult(){
		m_results = new ClassesTable<ScriptResult>();
		m_results.addClassHandler("FAIL-RESOURCE", 		ScriptResultFail.class);
		m_results.addClassHandler("ACTION-RESOURCE", 	ScriptResultActionResource.class);
		m_results.addClassHandler("ACTION-TEXT-START", 	ScriptResultActionText.class);
		m_results.addClassHandler("PROGRESS", 			ScriptResultProgress.class);
		m_results.addClassHandler("PROGRESS-RESOURCE", ScriptResultProgressResource.class);
		m_results.addClassHandler("DETECTED", 			ScriptResultDetect.class);
		m_results.addClassHandler("XML", 				ScriptResultXml.class);
	}
	
	public ClassesTable<ScriptResult> getHandlers(){
		return m_results;
	}
	
	public ScriptResult produce(String type, boolean allowActionItems) throws PssInternalException{
		// Only the first word selects the handler: "  PROGRESS 3 10 " is trimmed, cut at index 8
		// and becomes "PROGRESS".
		type = type.trim();
		
		int pos = type.indexOf(" ");
		if (pos!=-1){
			type = type.substring(0, pos);
			type = type.trim();
		}
		
		try {
			ScriptResult result = m_results.getClassInstance(type, true);
			
			// Only ScriptResultActionResource is refused, not ACTION-TEXT-START; this throw sits
			// inside the try, so it is wrapped again as a bad result.
			if (!allowActionItems && result instanceof ScriptResultActionResource){
				throw new InfraException(null, "action items are not allowed in this script");
			}
			
			return result;
		} catch (InfraException e) {
			throw new InfraException(e, "bad result from script");
		}
	}
}
