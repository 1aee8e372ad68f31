/*
 * Picks the single-instance analysis object that matches a run type string and builds it. The run
 * type is compared case-insensitively against a fixed chain of values, and the first match wins.
 * Any value not in the chain gets the base InstanceSmarTuneSingleInstance. Every branch passes the
 * same five arguments, including runType itself.
 */
package com.sydalia.smartune;

import com.sydalia.smartune.util.SmtException;

public class SingleSmartuneInstanceFactory {

	/**
	 * The main method that decides the appropriate SingleInstance object and
	 * creates it to run
	 * 
	 * 
	 * @param instanceID
	 * @param instanceName
	 * @param technologyID
	 * @param machineName
	 * @param runType
	 * @return
	 * @throws SmtException
	 */
	public static InstanceSmarTuneSingleInstance createInstance(String instanceID, String instanceName, String technologyID, String machineName, String runType)
			throws SmtException {
		InstanceSmarTuneSingleInstance ist;
		// runType must not be null, because calling equalsIgnoreCase on it here would throw
		// NullPointerException before any branch is chosen.
		if (runType.equalsIgnoreCase("CHANGES")) {
			ist = new SchemaChangesSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		} else if (runType.equalsIgnoreCase("INSTANCE")) {
			 ist = new InstanceBehaviorSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		} else if (runType.equalsIgnoreCase("STMT_ON_DEMAND")) {
			 ist = new StmtFindingsOnDemandSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		}  else if (runType.equalsIgnoreCase("STMT_FINDINGS")) {
			 ist = new StmtFindingsSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		}  else if (runType.equalsIgnoreCase("OBJ_FINDINGS")) {
		 ist = new ObjFindingsSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		}  else if (runType.equalsIgnoreCase("OBJ_ON_DEMAND")) {
			 ist = new ObjFindingsOnDemandSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		}  else {
			// For example, "changes" matches the first branch, while "weekly" or "" ends up here
			// and builds the base class.
			ist = new InstanceSmarTuneSingleInstance(instanceID, instanceName, technologyID, machineName, runType);
		}
		return ist;
	}	
}
