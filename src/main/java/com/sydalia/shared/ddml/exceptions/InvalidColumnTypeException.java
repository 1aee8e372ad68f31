/*
 * Checked IOException subtype that signals a bad column type, with or without a message.
 */
package com.sydalia.shared.ddml.exceptions;

import java.io.IOException;

public class InvalidColumnTypeException
    extends IOException
{

    public InvalidColumnTypeException()
    {
    }

    public InvalidColumnTypeException(String message)
    {
        super(message);
    }

	private static final long serialVersionUID = 1L;
}
