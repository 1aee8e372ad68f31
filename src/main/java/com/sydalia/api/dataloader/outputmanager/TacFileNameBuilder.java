/*
 * Builds data file names from a technology code read at init time, followed by one parsed value
 * per name field, each preceded by an underscore, and then the extension. For example, code "T",
 * fields parsing to "a" and "b", and extension "dat" give "T_a_b.dat".
 */
package com.sydalia.api.dataloader.outputmanager;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.outputparser.OutputParserInterface;
import com.sydalia.api.sharedutil.configuration.Conf;

public class TacFileNameBuilder extends DefaultFileNameBuilder {

    protected String technologyCode;

    public TacFileNameBuilder() {
        super();
    }

    public TacFileNameBuilder(String signatureFileExt, String dataFileExt) {
        super(signatureFileExt, dataFileExt);
    }

    public void init(Conf conf) {
        super.init(conf);
        // Must run before getFileName, otherwise StringBuffer appends the text "null" as the
        // prefix.
        technologyCode = conf.getString("technology-code");
    }

    public String getFileName(Record keyRecord, String fileExt) {
        StringBuffer sb = new StringBuffer();
        sb.append(technologyCode);
        for (int i = 0; i < fileNamefields.length; i++) {
            String curField = fileNamefields[i];
            OutputParserInterface opi = opm.getParser(curField);
            // The parser looked up for each field turns the key record into that field's part of
            // the name.
            sb.append("_" + opi.parse(keyRecord));
        }
        return sb.append("." + fileExt).toString();

    }
}
