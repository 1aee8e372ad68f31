/*
 * Normalization step keyed by a single input field. fillRecord copies the configured field's
 * string into the lookup column. getNormalField reads it back from the normal record, and
 * isEmptyValue compares it with the configured empty value.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;


public class BasicNormalizationStep extends AbstractNormalizationStep {

    public String fieldNormalized = null;


    protected boolean isEmptyValue() {

        Object value = getNormalField();

        // A missing value counts as empty, as does one whose string equals empty-value, e.g. ""
        // when that is the default.
        return (value == null || value.toString().equals(emptyValue));
    }

    protected Object getNormalField() {

        return getNormalRecord().getFieldValue(dbFindByField);
    }

    protected Record fillRecord(Record newRecord, Record baseRecord)
            throws StepException {
        newRecord.setStringValue(dbFindByField, baseRecord
                .getStringValue(fieldNormalized));
        return newRecord;
    }

}
