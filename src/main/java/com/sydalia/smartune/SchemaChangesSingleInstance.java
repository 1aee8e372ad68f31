/*
 * Gathers the schema, structure and plan change collections for a run and inherits the base
 * checkInstance without the minimum gate. Because this collectData replaces the base one, the
 * "all" run type requirement does not apply here.
 */
package com.sydalia.smartune;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtLogger;

public class SchemaChangesSingleInstance extends InstanceSmarTuneSingleInstance
{
    
    public SchemaChangesSingleInstance(String instanceID, String instanceName,String technologyID, String machineName, String runType) throws com.sydalia.smartune.util.SmtException
    {
        super(instanceID, instanceName,technologyID,machineName,runType);

    }
    
    public void collectData(String _instanceRunType) throws com.sydalia.smartune.util.SmtException
    {
        Clocker.getInstance().setStartTime("instance", 
                   "collect", getClass().toString(), "collectData");
        SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
                new Object[] { _id.getInstanceKey(),_instanceRunType });
            
        // The three collections are requested one after another in this order. An exception from
        // one leaves the later ones uncollected for this run.
        _collectionManager.collectByName("SchemaChange");
        _collectionManager.collectByName("StructureChange");
        _collectionManager.collectByName("PlanChange");

        Clocker.getInstance().setEndTime("instance", "collect", getClass().toString(), "collectData");
    }

}
