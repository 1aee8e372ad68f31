/*
 * Splits a string field at its last dot into a prefix and a postfix, written to two output fields
 * whose names are read in init.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class LastDotSplitFunction extends AbstractFunction{
	public String inputField;
	protected String prefixField;
	protected String postfixField;
	
	@Override
	public void init(Conf conf) {
		this.inputField = conf.getString("input-field");
		this.prefixField = conf.getString("prefix-field");
		this.postfixField = conf.getString("postfix-field");
	}

	@Override
	public void doFunc(Record inputRec, Record OutputRec) {
		String inputString = inputRec.getStringValue(this.inputField);
		int dotIndex  = inputString.lastIndexOf('.');
	
		// "a.b.c" gives prefix "a.b" and postfix "c". With no dot, dotIndex is -1, so the prefix
		// is "" and the postfix is the whole string. A trailing dot gives an empty postfix.
		OutputRec.setStringValue(this.prefixField,  dotIndex < 0 ? "" : inputString.substring(0, dotIndex));
		OutputRec.setStringValue(this.postfixField,  inputString.substring(dotIndex + 1, inputString.length()));
		
	}

}
