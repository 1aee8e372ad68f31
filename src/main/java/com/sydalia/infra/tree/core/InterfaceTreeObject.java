/*
 * Contract for objects placed in the tree: each exposes parameters plus a technology code, its
 * environment links and a proxy name, and any of these reads may throw PssInternalException.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public interface InterfaceTreeObject extends InterfaceObjectWithParameters
{
	TechnologyCode getTechnology() throws PssInternalException;
	
	EnvironmentsLinks getEnvironmentLinks() throws PssInternalException;

	String getProxyName() throws PssInternalException;
}
