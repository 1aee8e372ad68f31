/*
 * Multiplies the double field in by the double factor in field splitter, both read from the input
 * record, and stores the product under out, e.g. 0.25 * 80 = 20.0.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class SplitDoubleToDoubleFunction extends AbstractFunction {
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

		outputRec.setDoubleValue(out, inputRec.getDoubleValue(splitter)*inputRec.getDoubleValue(in));
    }

}
