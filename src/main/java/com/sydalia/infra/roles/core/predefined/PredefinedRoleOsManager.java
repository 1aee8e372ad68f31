/*
 * Supplies the OS technology code and overrides the resource list to hold a single resource.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.TechnologyCodeOs;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;

import java.util.LinkedList;

/**
 * OS predefined role manager.
 * 
 */
public class PredefinedRoleOsManager extends PredefinedRoleTechologyManager
{
	protected TechnologyCode getTechnologyCode()
	{
		return RegisteredProductInsight.TECHNOLOGY_OS;
	}
	
	/**
	 * The list is built from TechnologyCodeOs rather than from getTechnologyCode(). The role's
	 * name still comes from getTechnologyCode through the inherited getName, so changing the code
	 * here changes the name but not the resources.
	 */
	protected LinkedList<Resource<?>> getResources() throws PssInternalException
    {
		// only the OS technology resource, not the default technology resources
    	LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
    	resources.add(ResourcesFactory.produce("TECHNOLOGY", new TechnologyCodeOs().getCode()));    	
    	return resources;
    }
}
