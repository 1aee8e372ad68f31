/*
 * Derives a manager role from one technology code. The name is that code's resource text followed
 * by " Manager". The resources are the code's "TECHNOLOGY" resource plus the OS technology
 * resource. Subclasses only implement getTechnologyCode.
 */
package com.sydalia.infra.roles.core.predefined;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.types.TechnologyCodeOs;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;

import java.util.LinkedList;

/**
 * Predefined role technology manager.
 * 
 */
public abstract class PredefinedRoleTechologyManager extends PredefinedRoleManager
{
	protected abstract TechnologyCode getTechnologyCode();
	
    protected LinkedList<Resource<?>> getResources() throws PssInternalException
    {
    	LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
    	resources.add(ResourcesFactory.produce("TECHNOLOGY", getTechnologyCode().getCode()));
    	// The OS resource is appended for every subclass unless it overrides getResources, as the
    	// OS manager does.
    	resources.add(ResourcesFactory.produce("TECHNOLOGY", new TechnologyCodeOs().getCode()));
    	return resources;
    }
	
	protected String getName() throws PssInternalException
	{
		// getName is what PredefinedRole.add() uses to find an existing role, so two codes with
		// the same resource text would share one role.
		return getTechnologyCode().getResourceText() + " Manager";
	}
}
