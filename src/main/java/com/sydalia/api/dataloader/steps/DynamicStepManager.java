package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.InstanceConfTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class acts as an instance-aware StepManager, each incoming record is checked for its instanceId,
 * then a filter is applied on the Steps according to the instance's configuration record.
 */
public class DynamicStepManager extends StepManager implements InstanceConfTopicInterface {

//  The holder for the configuration records of the instances.
    protected InstanceConf instanceConf;
            
// The field name that holds the key of the record
    protected String fieldKey;

// the cache of the step flows per instance.
    HashMap<Long,Step[]> stepFlowMap;

    public DynamicStepManager() {
        super();
        // Cache of filtered step flows keyed by the value of the record's key field.
        stepFlowMap = new HashMap<Long,Step[]>();
    }
    
    public void init(Conf aConf) {
        
        super.init(aConf);
        
        Conf instanceConfConf = aConf.getConf("instance-conf");

        instanceConf = (InstanceConf)InstanceFactory.newInstance(instanceConfConf);

        //the field whose value selects the step flow
        fieldKey = aConf.getString("step-flow-key-field");

        return;
    }
    
//returns the step flow for the record's instance, filtered by the instance
//configuration and cached per key
protected Step[] getStepArray(Record aRecord) {
    
    // The key field must hold a long; every record with the same value shares one cached flow.
    Long key = new Long(aRecord.getLongValue(fieldKey));
    
    Step[] stepFlowArr;
    
    if (stepFlowMap.containsKey(key)) {
        stepFlowArr = stepFlowMap.get(key);
    } else {
        int arrSize = arrStep.length;
        ArrayList<Step> al = new ArrayList<Step>(arrSize);
        //create new entry
        Logger.trace(Logger.FINE,"new instance entered: "+key.longValue());
        Logger.trace(Logger.FINE,"instance "+key.longValue()+" step flow");
        ReadOnlyRecord instanceRec = null;
        //get rec from instance conf
        instanceRec = instanceConf.getRecord(key);
        
        if (instanceRec == null) {
            // An unknown instance gets no flow and nothing is cached, so the lookup is repeated on
            // the next record. The StepManager then reports the step flow as empty.
            return null;
        }
        
        for (int i = 0; i < arrSize; i++) {
            // Steps keep their configured order; only the ones whose shouldRun is false are
            // dropped.
            if (arrStep[i].shouldRun(instanceRec)) {
                Logger.trace(Logger.FINE,"include step:");
                Logger.trace(Logger.FINE,arrStep[i]);
                al.add(arrStep[i]);
            } else {
                Logger.trace(Logger.FINE,"not include step:");
                Logger.trace(Logger.FINE,arrStep[i]);
            }
        }
        
        stepFlowArr = new Step[al.size()];
        
        System.arraycopy(al.toArray(), 0, stepFlowArr, 0, al.size());
        
        // The cached array is reused until doUpdateConf clears it.
        stepFlowMap.put(key,stepFlowArr);
    }
    
    return stepFlowArr;
}
    
//clear the cache for new entries
public void doUpdateConf() throws TopicException {
    // Flows are rebuilt lazily after a configuration update, since cached filters may now be
    // stale.
    stepFlowMap.clear();
}    
}
