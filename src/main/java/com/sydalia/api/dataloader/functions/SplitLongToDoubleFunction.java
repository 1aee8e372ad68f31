/*
 * Multiplies the long field in by the double factor in field splitter. The long is promoted to
 * double, so 0.25 * 80 stores 20.0 as a double under out.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class SplitLongToDoubleFunction extends AbstractFunction {
	public String in;
	public String out;
	public String splitter;

    public void init(Conf conf)
    {
        super.init(conf);
    }

    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
		
		outputRec.setDoubleValue(out, inputRec.getDoubleValue(splitter)*inputRec.getLongValue(in));
		
    }

}
