package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;

/**
 * This is the abstract class to the steps. It initiates the applicative logic from the
 * step's configuration and subscribe the instance to the topic manager.
 */
public abstract class AbstractStep extends AbstractStatistics implements Step {
    
    public String _DEBUG = "NONE";
     
    /**
     * StepRunProperty for this step - see StepRunProperty.
     * Default - no property, always true.
     */
    protected StepRunProperty stepRunProperty;

    /**
     * The name of the step a set of params according to the step configuration
     * After the init is called the initilaztion continues according to the configuration and each
     * fields found is set as param in the step
     */
    public void init(Conf aConf) {
       // Runs before anything else, so the trace appears even if the configuration below fails.
       announceInitStart(aConf);
        
        //This is for the statistics debug
        super.init(getStepName(aConf));

        Conf lFieldsConf = null;
        try {
            // A missing "fields" section raises ConfigurationException, which here means the step
            // binds no fields.
            lFieldsConf = aConf.getConf("fields");
        } catch (ConfigurationException ex) {
            //no fields
        }
        
        if (lFieldsConf != null) {
            Iterator<Conf> fieldsIter = lFieldsConf.getConfs("field");

            Conf fieldConf = null;
            Field curField = null;
            while (fieldsIter.hasNext()) {
                fieldConf = fieldsIter.next();
                try {
                    // "name" must be a public field of the concrete step class, since getField
                    // sees only public members. It receives the string "bind-name"; any failure
                    // becomes a ConfigurationException.
                    curField = getClass().getField(fieldConf.getString("name"));
                    curField.set(this, fieldConf.getString("bind-name"));
                } catch (Exception ex) {
                    throw new ConfigurationException(ex);
                }
            }
        }
        
        Conf propertyConf = null;
        
        try {
            // With no "step-run-property" section, stepRunProperty stays null and shouldRun always
            // returns true.
            propertyConf = aConf.getConf("step-run-property");
        } catch (ConfigurationException ce) { 
            //property not configured, default is always run
            stepRunProperty = null;
        }
        
        if (propertyConf != null) {
            stepRunProperty = (StepRunProperty)InstanceFactory.newInstance(propertyConf);
        }
    }

    /**
     * This routine is called by the process that initiates the steps.
     * It subscribes each step to the TopicMgr.
     */
    public void subscribe(TopicMgr aTopicMgr) {
        aTopicMgr.subscribe(this);
    }
    
    /**
     * Evaluate this step's property.
     * Default property is, always true, 
     * if not overrided by configuration.
     */
    public boolean shouldRun(ReadOnlyRecord aConfRecord) {
    
        boolean bResult = true;
        
        if (stepRunProperty != null) {
        
            bResult = stepRunProperty.shouldRun(aConfRecord);
            
        }
        
        return bResult;
    }
    
    /**
     * This method is called just before the it gets the "name" field and opents
     * to read the binding properties.
     * It can be ovveride for logging supposes.
     */
    protected void announceInitStart(Conf aConf) {
        // Calling getStepName here caches the name, so later calls return it without reading
        // aConf.
        Logger.trace(Logger.FINEST, getStepName(aConf)+"::init() start");
    }
    
    /**
     * The name to use when reffering to the step
     */
    private String stepName;
    /**
     * This method gets the name from conf.
     * It defaults to class name without package
     */
    protected String getStepName(Conf aConf) {
        // The name is resolved once and then cached, even if a different Conf is passed later.
        if (stepName != null) {
            return stepName;
        }
        
        stepName = aConf.getString("name", null);
        if (stepName == null) {
            stepName = this.getClass().getName();
            //remove package info.
            stepName = stepName.substring(Math.max(0,stepName.lastIndexOf('.')+1));
        }
        return stepName;
    }

    /**
     * This default implementation just recirc self
     */
    public StepStatus handleMaintenanceRecord(Record aMaintenaincerecord, Collection<Record> aRecordsToRcirc) throws StepException {

        // Maintenance records pass through unchanged by default, so later steps still receive
        // them.
        aRecordsToRcirc.add(aMaintenaincerecord);

        return StepStatus.OK;
    }
}
