/*
 * Wraps one inner step: the outer configuration supplies name, bound fields and step-run-property,
 * and each record goes to the step built from "inner-step".
 */
package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;

/**
 * A step Class with configuration property
 */
public class StepWrapper extends AbstractStep {
    
    protected Step innerStep;

    /**
     * Init the wrapped step according to the configuration
     */
    public void init(Conf aConf) {
        
        super.init(aConf);
        
        innerStep = (Step)InstanceFactory.newInstance(aConf.getConf("inner-step"));
        
    }
    
    /**
     * {@inheritDoc}
     */
    public StepStatus doStep(Record aRecord, Collection<Record> aOutRecords) throws StepException {

        // Status and output come straight from the inner step; maintenance records still get
        // AbstractStep's default recirculation instead.
        return innerStep.doStep(aRecord, aOutRecords);

    }
}
