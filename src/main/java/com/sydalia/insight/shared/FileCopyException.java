package com.sydalia.insight.shared;

import java.io.IOException;

/**
 * Exception for failures while copying a file.
 */
class FileCopyException extends IOException
{
    /**
     * Being an IOException, it can be caught by any IOException handler.
     */
    public FileCopyException(String msg) {
        super(msg);
    }    
}
