/*
 * Normalization step whose lookup key is a hash of several configured record fields rather than a
 * single value. The fields are read from the shared normal record in configured order and joined
 * with a delimiter. The joined string's hashCode is boxed as a Long and becomes the normal field.
 * Subclasses still decide how the normal record is filled.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.sharedutil.configuration.Conf;

public abstract class AbstractHashcodeStep extends AbstractNormalizationStep {

    protected String[] dbNormalizedFields = null;

    protected static final String DELIMITER = "$";


    public void init(Conf conf) {
        super.init(conf);
        // The field list must be set before doStep, because concatFields iterates it without a
        // null check.
        dbNormalizedFields = conf.getStringArray("normalized-dbfields", "field");
    }


    protected Object getNormalField() {
        String res = concatFields(DELIMITER);
        // Example: fields with values "ab" and null give "ab$$", whose String hashCode becomes the
        // Long key.
        return new Long(res.hashCode());
    }

    protected boolean isEmptyValue() {
        // The empty test joins with no delimiter, so all-null fields with an empty-value of ""
        // compare equal and count as empty.
        String res = concatFields("");
        return res.equals(emptyValue);
    }

    protected String concatFields(String delimiter) {
        StringBuffer sb = new StringBuffer();
        Object tempValue = null;
        for (int i = 0; i < dbNormalizedFields.length; i++) {
            tempValue = getNormalRecord().getFieldValue(dbNormalizedFields[i]);
            // Null values add nothing, but the delimiter is still appended, so position is kept in
            // the hashed form.
            sb.append(tempValue == null ? "" : tempValue.toString());
            sb.append(delimiter);
        }
        return sb.toString();
    }

    abstract protected Record fillRecord(Record newRecord, Record baseRecord)
            throws StepException;

}
