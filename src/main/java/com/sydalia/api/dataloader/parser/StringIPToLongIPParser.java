/*
 * Converts an address string to a long through IPUtil.getIpInLong and stores it in the destination
 * field.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.IPUtil;

public class StringIPToLongIPParser extends AbstractParser{
    public StringIPToLongIPParser()
    {
        super();
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {
        aRecord.setLongValue(recordFieldName, IPUtil.getIpInLong((String)aFieldVal));
    }

}
