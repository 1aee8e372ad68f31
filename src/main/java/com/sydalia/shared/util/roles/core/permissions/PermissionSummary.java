/*
 * Turns one permission into XML summary entries using JDOM. The constructor fills the summary
 * straight away: it adds one "permission" element for each resource context of the permission.
 * Each element holds a description, the permission type and operation, a "resource" element and an
 * "affected-instances" list. The resource type used for descriptions and for 'ALL' resources comes
 * from the constructor or, if that is null, from the permission itself. It is stored in a field
 * that every context shares. After construction, callers read the entries through getSummary,
 * toXml or getFirstDescription.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.roles.core.resources.ResourceApptier;
import com.sydalia.shared.util.roles.core.resources.ResourceEnvironment;
import com.sydalia.shared.util.roles.core.resources.ResourceInstance;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.util.LinkedList;

import org.jdom.Element;

public class PermissionSummary {

	private static final String PERMISSION	  = "permission";
	private static final String DESCRIPTION   = "description";

	/**
	 * The summary entries in the order of the permission's contexts; the list stays empty when
	 * initSummary returns early or the permission has no contexts.
	 */
	private LinkedList<Element> m_summary = new LinkedList<Element>();
	private Permission m_permission;
	/**
	 * May be null on construction; the first context then fills it with the default type, and
	 * every later context of the same permission reuses that value.
	 */
	private ResourceType m_resourceType;

	public PermissionSummary(Permission permission, ResourceType resourceType) throws PssInternalException {
		m_permission = permission;
		m_resourceType = resourceType;
		initSummary();
	}

	private void initSummary() throws PssInternalException {
		String permissionType = m_permission.getKey().getType().getValue();
		
		if (PermissionTypes.BASIC.equals(permissionType)) {
			//for permissions of type BASIC there's no need to add permission details to summary
			return;
		}
		
		String permissionOperation = m_permission.getKey().getOperation().getValue();
		
		//for each permission context add a permission summary
		for (PermissionResourceContext context : m_permission.getContexts()) {
			addPermissionSummary(context, permissionType, permissionOperation);
		}
	}

	/**
	 * Builds one summary entry: a description, the type and operation as plain text, then the
	 * resource details and the instances they cover, appended in that order.
	 */
	private void addPermissionSummary(PermissionResourceContext context, String permissionType, String permissionOperation) throws PssInternalException {

		//if we have a specific resource type (for example when adding/updating a view or action to a role) set it one as a permission text. if not -> the permission is part of a full control - use
		//the default resource type
		if (m_resourceType == null){
			// This runs only while the field is still null, so the default is worked out once per
			// summary rather than once per context.
			m_resourceType = getDefaultResourceType();
		}
		
		Element permission = new Element(PERMISSION);
		// The description comes from a fresh Permission built from the same type and operation
		// strings, so produce must accept the values just read from this permission's key.
		permission.addContent(new Element(DESCRIPTION).setText(PermissionsFactory.produce(permissionType, permissionOperation).getKeyDescription(m_resourceType)));
		permission.addContent(new Element("permission-type").setText(permissionType));
		permission.addContent(new Element("permission-operation").setText(permissionOperation));

		addResourceDetails(context, permission);

		m_summary.add(permission);
	}

	private void addResourceDetails(PermissionResourceContext context, Element permission) throws PssInternalException {
		Resource<?> resource = context.getResource();

		Element resourceDetails = new Element("resource");
		// An 'ALL' resource has no single typed target, so it takes the summary's resource type
		// and its own description as element text; every other resource reports its own type.
		if (resource instanceof ResourceAll) {
			//for an 'ALL' resource set the resource type instead of the name
			resourceDetails.setAttribute("resource-type", m_resourceType.getName());
			resourceDetails.setText(resource.getDescription());
		} else {
			resourceDetails.setAttribute("resource-type", resource.getType().getName());
		}

		// These checks are separate ifs, not an else-chain, so a resource that matched more than
		// one would have a later setAttribute replace a same-named attribute set earlier.
		if ( resource instanceof ResourceTechnology) {
			ResourceTechnology resourceTechnology = (ResourceTechnology) resource;
			resourceDetails.setAttribute("technology-code", resourceTechnology.getActualResource().getCode());
		}
		
		if (resource instanceof ResourceEnvironment) {
			ResourceEnvironment resourceEnvironment = (ResourceEnvironment) resource;
			resourceDetails.setAttribute("environment-name", resourceEnvironment.getActualResource().getName());
		}

		if (resource instanceof ResourceApptier) {
			ResourceApptier resourceApptier = (ResourceApptier) resource;
			resourceDetails.setAttribute("environment-name", resourceApptier.getActualResource().getEnvironment().getName());
			resourceDetails.setAttribute("apptier-name", resourceApptier.getActualResource().getName());
		}

		if (resource instanceof ResourceInstance) {
			ResourceInstance resourceInstance = (ResourceInstance) resource;
			resourceDetails.setAttribute("instance-name", resourceInstance.getActualResource().getName());
			resourceDetails.setAttribute("server-name", resourceInstance.getActualResource().getServer().getName());
			resourceDetails.setAttribute("technology-code", resourceInstance.getActualResource().getTechnologyCode().getCode());
		}

		permission.addContent(resourceDetails);

		//add the instances associated with the permission's resource
		addAffectedInstances(permission, resource);

	}

	/**
	 * Always adds an "affected-instances" element, even when the resource returns no instances;
	 * each instance becomes a child with its name, its server name and its technology code.
	 */
	private void addAffectedInstances(Element permission, Resource<?> resource) throws PssInternalException{
		Element affectedInstances = new Element ("affected-instances");
		LinkedList<DbInstance> instances = resource.getResourceInstances();
		for (DbInstance instance : instances) {
			Element instanceDetails = new Element("instance");
			instanceDetails.addContent(new Element("instance-name").setText(instance.getName()));
			instanceDetails.addContent(new Element("server-name").setText(instance.getServer().getName()));
			instanceDetails.addContent(new Element("technology-code").setText(instance.getTechnologyCode().getCode()));
			affectedInstances.addContent(instanceDetails);
		}

		permission.addContent(affectedInstances);
	}

	/**
	 * The fallback order is the permission's own resource type first, then environment for MONITOR
	 * permissions, then technology for every other type.
	 */
	private ResourceType getDefaultResourceType() throws PssInternalException {
		ResourceType permissionResourceType = m_permission.getResourceType();
		if (permissionResourceType != null){
			return permissionResourceType;
		}
		
		PermissionType permissionType = m_permission.getType();
		if (permissionType.equals(PermissionTypes.MONITOR)) {
			return ResourceTypeEnvironment.getInstance();
		}
		
		return ResourceTypeTechnology.getInstance();
	}

	/**
	 * Returns the live list, so changes the caller makes show up in later toXml calls.
	 */
	public LinkedList<Element> getSummary() {
		return m_summary;
	}

	public Element toXml() throws PssInternalException {
		return toXml(new Element("permission-summary"));
	}
	
	/**
	 * JDOM gives each summary element the root as its parent, so the same summary can be attached
	 * to only one root.
	 */
	public Element toXml(Element root) throws PssInternalException {
		root.addContent(m_summary);
		return root;
	}
	
	/**
	 * Returns the key's text form when there are no entries, such as a permission with no
	 * contexts; otherwise it returns the description of the first context's entry.
	 */
	public String getFirstDescription(){
		if (m_summary.isEmpty()){
			return m_permission.getKey().toString();
		}
		
		return m_summary.getFirst().getChildText(DESCRIPTION);
	}
}
