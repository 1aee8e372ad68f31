/*
 * Accumulates the long field in into the output field out, one record per call.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class LongSumFunction extends AbstractFunction {
	public String in;
	public String out;

    public void init(Conf conf)
    {
        super.init(conf);
    }

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
        // Long addition wraps silently on overflow.
        outputRec.setLongValue(out, inputRec.getLongValue(in)+outputRec.getLongValue(out));
    }

}
