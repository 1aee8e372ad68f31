/*
 * Escapes a text field with StringUtil.encodeWebEscape in the configured charset, trims the result
 * and stores it. init checks once whether that charset differs from UTF-8. parse then adds the
 * extra UTF-8 step only when the charsets differ.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.StringUtil;

import java.io.UnsupportedEncodingException;

public class TrimmedWebStringParser extends AbstractParser{
    
    public static final String DEFAULT_CHARSET = "UTF-8";
    
    protected String charsetName;
    protected boolean isDifferentCharset = false;

    
    public TrimmedWebStringParser(){
        super();
    }

    @Override
    public void init(Conf conf) {
    	super.init(conf);
        charsetName = conf.getString("charset", DEFAULT_CHARSET);
        
        // The comparison is case-sensitive, so a setting of "utf-8" counts as a different charset
        // and takes the extra step.
        isDifferentCharset = !charsetName.equals(DEFAULT_CHARSET);
    }
    
    public void parse(Record aRecord, Object aFieldVal) throws ApiRTException
    {          
        String trimmedVal = StringUtil.encodeWebEscape((String)aFieldVal,charsetName).trim();
        
        if (isDifferentCharset){
            try {
                // Encodes the escaped text to UTF-8 bytes and decodes them back. A failure is
                // rethrown as ApiRTException.
                trimmedVal = new String(trimmedVal.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                throw new ApiRTException(e);
            }
        }
        
        aRecord.setStringValue(recordFieldName, trimmedVal);
    }
}
