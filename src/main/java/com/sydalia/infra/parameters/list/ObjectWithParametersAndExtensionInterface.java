/*
 * Lets an object with parameters also write extra output after its parameters, given
 * caller-supplied internal data.
 */
package com.sydalia.infra.parameters.list;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;

public interface ObjectWithParametersAndExtensionInterface extends InterfaceObjectWithParameters
{
	void printExtension(PrintStream stream, Object internalData) throws PssInternalException;
}
