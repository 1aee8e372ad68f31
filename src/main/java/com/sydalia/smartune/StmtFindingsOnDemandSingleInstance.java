/*
 * Instance variant whose data collection runs only the collection named "Findings", with clocker
 * timing around it.
 */
package com.sydalia.smartune;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

public class StmtFindingsOnDemandSingleInstance extends
		InstanceSmarTuneSingleInstance {
	
	public StmtFindingsOnDemandSingleInstance(String instanceID, String instanceName, String technologyID, String machineName, String runType) throws SmtException{
		super(instanceID, instanceName , technologyID, machineName, runType);
	}

	public void collectData(String _instanceRunType)throws SmtException {
		Clocker.getInstance().setStartTime("instance", "collect", this.getClass().toString(), "collectData");
		SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
				new Object[] {_id.getInstanceKey(), _instanceRunType});
		// Each run collects just this named set; other collections are never requested here.
		_collectionManager.collectByName("Findings");	
		Clocker.getInstance().setEndTime("instance", "collect", this.getClass().toString(), "collectData");
	}	

	
}
