package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

/*
functionality description:
- calculates the end time of an incoming record: start time + server period + network period.

    contract:

    input:
    - a serve catch like record with start-time, server-period and network-period fields.
    output:
    - a list of a single record like the input record with the end-time field set.
    configuration:
    - none.
    */

public class SCGeneralStep extends AbstractStep {

    //	input columns:
    public String fieldStartTime = null;
    //	output column:
    public String fieldEndTime = null;
    public String fieldServerPeriod = null;
    public String fieldNetworkPeriod = null;

    /**
     * Declared but not read anywhere in this step.
     */
    protected long maxURLLength;

    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
        // End time is the start plus both periods; every field is read as a long, in the same
        // units as the start time.
        long endTime = record.getLongValue(fieldStartTime) + record.getLongValue(fieldServerPeriod) + record.getLongValue(fieldNetworkPeriod);
        record.setLongValue(fieldEndTime, endTime);


        recordList.add(record);
        return StepStatus.OK;
    }


}
