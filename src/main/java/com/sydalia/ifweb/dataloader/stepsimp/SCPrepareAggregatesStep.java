package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

/*
functionality description:
- adds 4 SLA counter fields according to the sla-id of the record, which can be summed later in an aggregator.

          contract: 
          input:
          - a record with a sla-id value.

          output:
          - output a record like the input record + with additional fields:
          - SLA counters (1 for the counter matching the sla-id, 0 for the others).
          configuration:
          - none.

          note : for the SLA counter fields to work they need to be summed later within an aggregator.
          */

public class SCPrepareAggregatesStep extends AbstractStep {

    //sla-id and the counters for each of its values.
    public String fieldSLAID = null;
    public String fieldSLAUnknown = null; // 1 if this sla record has sla-id=0
    public String fieldSLAOK = null;        // 1 if this sla record has sla-id=1
    public String fieldSLAWarning = null; // 1 if this sla record has sla-id=2
    public String fieldSLASevere = null; // 1 if this sla record has sla-id=3


    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
        // set the sla counters according to the sla-id value (the matching column is set to 1 in the switch case statement).

        record.setDoubleValue(fieldSLAUnknown, 0); // fill unknown sla with zero for a summation usage.
        record.setDoubleValue(fieldSLAOK, 0);        // fill OK sla with zero for a summation usage.
        record.setDoubleValue(fieldSLAWarning, 0); // fill warning sla with zero for a summation usage.
        record.setDoubleValue(fieldSLASevere, 0); // fill severe sla with zero for a summation usage.

        long slaIDValue = record.getLongValue(fieldSLAID);

        // The sla-id is cast to int, so a value outside the int range wraps before it is matched.
        switch ((int) slaIDValue) {
            case 0:
                record.setDoubleValue(fieldSLAUnknown, 1); // in this case unknown = 1.
                break;
            case 1:
                record.setDoubleValue(fieldSLAOK, 1); // in this case OK = 1.
                break;
            case 2:
                record.setDoubleValue(fieldSLAWarning, 1); // in this case warning = 1.
                break;
            case 3:
                record.setDoubleValue(fieldSLASevere, 1); // in this case severe = 1.
                break;
        }

        recordList.add(record);

        return StepStatus.OK;
    }


}
