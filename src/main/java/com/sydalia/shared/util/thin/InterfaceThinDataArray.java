/*
 * An iterable, ordered list of data nodes. Elements, nested arrays or plain string values are
 * appended to it, and it can be flattened to a String array.
 */
package com.sydalia.shared.util.thin;

import com.sydalia.shared.util.exception.PssInternalException;

public interface InterfaceThinDataArray extends Iterable<InterfaceThinData>
{
	InterfaceThinDataElement addChild() throws PssInternalException;

	InterfaceThinDataArray addArray() throws PssInternalException;

	void addValue(String value) throws PssInternalException;

	String[] getAsStringArray();	
}
