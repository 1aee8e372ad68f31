/*
 * Runs on-demand object findings with SmarTuneStmtFindingsOnDemand's behaviour, first setting run
 * type OBJ_ON_DEMAND when none is set.
 */
package com.sydalia.smartune;

import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.smartune.util.SmtException;

import org.jdom.Element;

public class SmarTuneObjFindingsOnDemand extends SmarTuneStmtFindingsOnDemand implements ServerClassInterface {
	
	protected void init(Element root) throws SmtException{
		if (_runType == null )
			_runType = "OBJ_ON_DEMAND";
		super.init(root);
		
	}

}
