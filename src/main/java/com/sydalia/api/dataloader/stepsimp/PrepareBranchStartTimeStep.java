package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Collection;

/**
 * The record will be updated
 * with a new field - branch start time. This field will be the start time of
 * the period that passed the second parameter.
 * 
 *  <element name="PrepareBranchStartTimeStep" type="Conf"/>
 *      <param name="fieldStartTime">The name of the start time field</param>
 *      <param name="fieldBranchStartTime">field where the prepared start time
 *      will be saved</param>
 *      <param name="branch-period">The period that will be used to branch the
 *      start time</param>
 *  </element>
 */

public class PrepareBranchStartTimeStep extends AbstractStep
{
    public String fieldStartTime = null;
    public String fieldBranchStartTime = null;
    protected long branchPeriod;
    
    @Override
    public void init(Conf conf)
    {
      super.init(conf);  
      // The default period is 900000 ms, which is 15 minutes.
      branchPeriod = conf.getLong("branch-period", 1000 * 60 * 15);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sydalia.api.dataloader.steps.Step#doStep(com.sydalia.api.dataloader.infra.record.Record,
     *      java.util.Collection)
     */
    @Override
    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException
    {
        long branchTimestamp = record.getLongValue(fieldStartTime);
        // Integer division floors the start time to its period boundary. For example, 1000000 with
        // a period of 900000 gives 900000.
        branchTimestamp = (branchTimestamp / branchPeriod) * branchPeriod;
        // The original start time field is left unchanged; the rounded value goes to a separate
        // field.
        record.setLongValue(fieldBranchStartTime, branchTimestamp);
        recordList.add(record);
        return StepStatus.OK;
    }
}
