/*
 * Runs object findings: it sets the run type to OBJ_FINDINGS before super.init when none is set
 * yet, and it always records and checks using the analysed window itself as the follow window,
 * under run type OBJ_FINDINGS.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.smartune.util.SmtException;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;

import org.jdom.Element;

public class SmarTuneObjFindings extends SmarTuneFindings implements ServerClassInterface {
	
	protected void init(Element root) throws SmtException{
		if (_runType == null )
			_runType = "OBJ_FINDINGS";
		super.init(root);
		
	}
	
	protected void runInstance(String runType, String instanceNum, InstanceSmarTuneSingleInstance ist, OutputStream ous, Timestamp startTime,
			Date from_Time, Date to_Time, Date from_Follow, Date to_Follow, LoadBuilder lbb) throws SmtException {
		super.runInstance("OBJ_FINDINGS", instanceNum, ist, ous, startTime, from_Time, to_Time, from_Time, to_Time, lbb);
	}

}
