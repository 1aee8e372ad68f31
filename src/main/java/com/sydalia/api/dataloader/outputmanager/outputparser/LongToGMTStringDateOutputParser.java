/*
 * Passes the configured long field unchanged to PsDateFormat.formatGMT and returns the resulting
 * text; no unit conversion is applied.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.shared.util.time.PsDateFormat;

public class LongToGMTStringDateOutputParser extends AbstractOutputParser {

    public String parse(Record record) {
        return PsDateFormat.formatGMT(record.getLongValue(recordFieldName));
        
    }
}
