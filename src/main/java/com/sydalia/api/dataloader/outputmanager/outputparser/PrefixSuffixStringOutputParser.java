/*
 * Wraps the configured string field with a prefix and a suffix read in init. Both default to
 * empty, so an unconfigured parser returns the bare value.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class PrefixSuffixStringOutputParser extends AbstractOutputParser {

    protected String prefix;
    protected String suffix;

    public void init(Conf conf) {
    	super.init(conf);
        prefix = conf.getString("prefix","");
        suffix = conf.getString("suffix","");
    }

    public String parse(Record record) {
        // A null field value is concatenated as the text "null".
        return prefix + record.getStringValue(recordFieldName) + suffix;
    }
}
