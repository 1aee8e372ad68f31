/*
 * Reads a "current out-of" line, forwards the numbers to the script's GUI progress and is never
 * saved.
 */
package com.sydalia.infra.setup.core.scripts.result;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

public class ScriptResultProgress extends ScriptResult{
	
	public boolean saveResult(){
		//progress is not saved
		return false;
	}
	
	public ScriptResultProgress(){
	}
	
	public void analyzeResult() throws PssInternalException{ 
		String line = getScript().readLine();
		
		if (line==null){
			throw new InfraException(null, "missing progress details");
		}
		
		int position = line.indexOf(" ");
		if (position==-1){
			throw new InfraException(null, "progress details should be in format of 'current out-of'");
		}
		
		// Split at the first space only: "3 10" gives 3 of 10, while "3  10" leaves " 10", which
		// Integer.parseInt rejects with NumberFormatException.
		String currentString = line.substring(0, position);
		String outOfString = line.substring(position+1);
		
		int current = Integer.parseInt(currentString);
		int outOf = Integer.parseInt(outOfString);
		
		// Equal counts, such as "10 10", mark the script finished before the last update is sent.
		if (current==outOf){
			getScript().setFinished();
		}
		
		GuiApiProgress.updateProgress(getScript().getScriptGuiApi(), current, outOf, "script update from stdout");
	}
	
}
