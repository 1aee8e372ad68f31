/*
 * Works like TrimmedWebStringParser but does not trim. It escapes the field with
 * StringUtil.encodeWebEscape in the configured charset and stores the result. init must run first,
 * because it sets charsetName and the flag that turns on the UTF-8 step in parse.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.StringUtil;

import java.io.UnsupportedEncodingException;

public class WebStringParser extends AbstractParser{
    
    public static final String DEFAULT_CHARSET = "UTF-8";
    
    protected String charsetName;
    protected boolean isDifferentCharset = false;

    
    public WebStringParser(){
        super();
    }

    @Override
    public void init(Conf conf) {
    	super.init(conf);
        charsetName = conf.getString("charset", DEFAULT_CHARSET);
        
        // The comparison is case-sensitive, so "utf-8" differs from DEFAULT_CHARSET and turns on
        // the UTF-8 step.
        isDifferentCharset = !charsetName.equals(DEFAULT_CHARSET);
    }
    
    public void parse(Record aRecord, Object aFieldVal)
    {        
        String value = StringUtil.encodeWebEscape((String)aFieldVal,charsetName);
        
        if (isDifferentCharset){
            try {
                // Encodes to UTF-8 bytes and decodes back. parse declares no checked exception, so
                // a failure surfaces as the unchecked ApiRTException.
                value = new String(value.getBytes(DEFAULT_CHARSET), DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                throw new ApiRTException(e);
            }
        }
        
        aRecord.setStringValue(recordFieldName, value);
    }



}
