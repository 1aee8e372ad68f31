package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

/**
 * A parser is configured once through init, then called for each field value it must set in a
 * record.
 */
public interface ParserInterface extends Configurable 
{
    /**
     * Takes care of parsing a input string, setting the
     * requested field in the Record.
     * @param record The record object to set the field.
     * @param fieldInput The input string
     */
    public void parse(Record record, Object fieldInput);
}
