/*
 * Drops records that the configured filter manager marks for filtering and passes all other
 * records on. It always returns OK, so a filtered record is silently removed rather than failed.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.filters.FilterManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;


public class FilterStep extends AbstractStep {

    protected FilterManager filterManager;

    public void init(Conf conf) {
        super.init(conf);
        filterManager = (FilterManager) InstanceFactory
                .newInstance(conf.getConf("filter-manager"));
    }

    public StepStatus doStep(Record record, Collection<Record> recordList)
            throws StepException {
        // Not adding the record is what removes it from later steps.
        if (!filterManager.isToBeFiltered(record)) {
            recordList.add(record);
        }
        return StepStatus.OK;
    }
}
