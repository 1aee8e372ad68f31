package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * Copies a string while keeping at most maxLength characters.
 */
public class StringToTrimmedStringFunction extends AbstractFunction {
	public String in;
	public String out;
    public int maxLength;

    @Override
    public void init(Conf conf)
    {
        super.init(conf);
	// With no max-length configured the limit is Integer.MAX_VALUE, so strings pass unchanged.
	maxLength=(int)conf.getLong("max-length",Integer.MAX_VALUE);
    }

    /**
     * Cut input string to at most maxLength characters, no matter if it is empty or not.
     */
    @Override
    public void doFunc(Record inputRec, Record outputRec)
    {
		String val;
		val=inputRec.getStringValue(this.in);
        // Strings shorter than the limit are copied whole; a null value fails here.
        outputRec.setStringValue(out, val.substring(0,Math.min(this.maxLength,val.length())));
    }

}
