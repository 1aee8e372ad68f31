/*
 * Exception that JdbcUrlBuilder throws when a database type string matches none of the values it
 * supports.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.exception.PssInternalException;

public class InvalidDbmsTypeException extends PssInternalException
{
    public InvalidDbmsTypeException(String message)
    {
        super(message);
    }

    public InvalidDbmsTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
