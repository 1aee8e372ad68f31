package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.utilities.ApiRTException;

/**
 * Unchecked wrapper for record failures; every constructor passes its argument straight to
 * ApiRTException.
 */
public class RecordRTException extends ApiRTException
{

    /**
     * Constructor for RecordRTException.
     * @param ex
     */
    public RecordRTException(Exception ex)
    {
        super(ex);
    }

    /**
     * Constructor for RecordRTException.
     */
    public RecordRTException()
    {    
        super();
    }

    /**
     * Constructor for RecordRTException.
     * @param msg
     */
    public RecordRTException(String msg)
    {
        super(msg);
    }

}
