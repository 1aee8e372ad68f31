package com.sydalia.infra.parameters.list;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * can be used in conjunction with ObjectWithParametersList<>
 */
public interface InterfaceObjectWithParameters
{
	/**
	 * Builds the parameters for this object under the given configuration; the list classes pass
	 * whatever configuration they hold, which may be null.
	 */
	Parameters getParameters(Object configuration) throws PssInternalException;

}
