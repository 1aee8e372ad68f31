/*
 * Reads the configured field as a long and returns the text that PsDateFormat.format produces for
 * that value.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

public class LongDateToStringParser extends AbstractOutputParser {

    /**
     * long type Date field formatted as String
     */
    public String parse(Record record) {
        return PsDateFormat.format(record.getLongValue(recordFieldName));
    }

}
