/*
 * A data node that callers read either as an element or as an array. Either view may throw
 * PssInternalException.
 */
package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

public interface InterfaceThinData
{
	InterfaceThinDataElement getAsElement() throws PssInternalException;

	InterfaceThinDataArray getAsArray() throws PssInternalException;
}
