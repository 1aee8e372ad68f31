/*
 * Maps a normalized field to a pointer through a fixed value table from configuration, with no
 * repository. Empty or null values pass through without a pointer. A non-empty value missing from
 * the table is logged as severe and fails the step, and that record is not forwarded.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.HashMap;


public class FixNormalizationStep extends AbstractStep {
    public String fieldNormalized = null;

    public String fieldPointer = null;

    public String emptyValue = null;

    protected HashMap<String, String> fixNormValues = null;

    public void init(Conf conf) {
        super.init(conf);
        emptyValue = conf.getString("empty-value",
                "");
        // The configuration key is read under this exact spelling.
        fixNormValues = conf.getConf("fix-nomalization-values")
                .createHashMap();
    }

    public StepStatus doStep(Record record, Collection<Record> recordList)
            throws StepException {
        Object val = record.getFieldValue(fieldNormalized);
        boolean empty = (val == null) || (val.toString().equals(emptyValue));
        if (!empty) {
            // The raw field value is used as the key, e.g. "US" finds the pointer configured for
            // "US".
            if(fixNormValues.containsKey(val)){
                record.setFieldValue(fieldPointer, fixNormValues.get(val));
            } else {
                Logger.severe("9010177", val, fieldPointer, record);
                // Returns before recordList.add, so the failed record is dropped along with the
                // failure status.
                return new StepStatus("fail");
            }
        }

        recordList.add(record);
        return StepStatus.OK;
    }
}
