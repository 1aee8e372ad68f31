/*
 * IOException subtype signalling an invalid version, created with or without a message.
 */
package com.sydalia.shared.dbms.utils;

import java.io.IOException;

public class InvalidVersionException extends IOException
{

    public InvalidVersionException()
    {
        super();
    }


    public InvalidVersionException(String message)
    {
        super(message);
    }
}
