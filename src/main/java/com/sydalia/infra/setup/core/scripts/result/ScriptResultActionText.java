/*
 * Collects the lines a script prints after its ACTION-TEXT-START tag, up to an ACTION-TEXT-END
 * line, into one text block.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class ScriptResultActionText extends ScriptResult{
	private static final String END = "ACTION-TEXT-END";	
	private String m_text;
	
	public ScriptResultActionText(){
		m_text = "";
	}
	
	public boolean saveResult(){
		return true;
	}
	
	
	public void analyzeResult() throws PssInternalException{ 
		analyzeResult(true);
	}
	
	/**
	 * Lines "a", "b", "ACTION-TEXT-END" give "a\nb\n"; reaching the end of output throws only if
	 * the marker is required.
	 */
	public void analyzeResult(boolean endTextRequired) throws PssInternalException{ 
		while(true){
			String line = getScript().readLine();
			if (line==null){
				if (endTextRequired){
					throw new InfraException(null, END + " must be provided");
				}
				break;
			}
			if (line.equals(END)){
				break;
			}
			m_text += line + "\n";
		}
	}
	
	public String getActionItemsText(){
		return m_text;
	}
}
