/*
 * Maps one row of string values to a replacement row, or throws PssInternalException.
 */
package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

public interface InterfaceRowConvert
{
	String[] convert(String[] row) throws PssInternalException;
}
