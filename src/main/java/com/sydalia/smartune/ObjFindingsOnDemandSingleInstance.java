/*
 * Collects only the collection named "Findings" and otherwise inherits the base run, which does
 * not apply the minimum gate. Only the base constructor's run type check through collectData is
 * replaced, so any run type is accepted here.
 */
package com.sydalia.smartune;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtLogger;

public class ObjFindingsOnDemandSingleInstance extends InstanceSmarTuneSingleInstance
{
    
    public ObjFindingsOnDemandSingleInstance(String instanceID, String instanceName,String technologyID,String machineName, String runType) throws com.sydalia.smartune.util.SmtException
    {
        super(instanceID, instanceName,technologyID,machineName,runType);

    }
    public void collectData(String _instanceRunType) throws com.sydalia.smartune.util.SmtException
    {
        Clocker.getInstance().setStartTime("instance", 
                   "collect", getClass().toString(), "collectData");
        SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
                new Object[] { _id.getInstanceKey(),_instanceRunType });

        // Only this one collection is filled, so problems can only work on data from "Findings".
        _collectionManager.collectByName("Findings");

        Clocker.getInstance().setEndTime("instance", "collect", getClass().toString(), "collectData");
    }
    
}
