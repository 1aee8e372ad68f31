/*
 * Builds a catalog of permission components, keyed by each component's value, from the registry
 * tree at the definitions path plus a subclass suffix. Each child of that tree is one technology's
 * definitions. Components that a technology imports from another technology are spliced in first,
 * and then every component element is instantiated through the subclass's class. The first
 * definition of a value is synced to the database; later ones only add their source and extra data
 * to it.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public abstract class PermissionAbstractComponentsLoader
{
	private static final String	IMPORT										= "import";
	protected static final String	PERMISSIONS_DEFINITIONS_PATH				= "/registry/products/infrastructure/roles/permissions/definitions/";
	private HashMap<String, PermissionAbstractComponent>	m_permissionAbstractComponents;

	/**
	 * load() runs inside this constructor, so the abstract getters it calls execute before any
	 * subclass constructor body and must not rely on subclass instance fields.
	 */
	protected PermissionAbstractComponentsLoader() throws PssInternalException
	{
		load();
	}

	protected abstract String getComponentsLoadPathSuffix();

	protected abstract Class<?> getAbstractComponentClass();

	protected abstract PermissionAbstractComponent getAny();

	protected abstract String getComponentName();

	/**
	 * The key is upper-cased before both checks, so "any" also returns getAny(); other keys only
	 * match components whose getValue() is itself upper case.
	 */
	protected PermissionAbstractComponent get(String key)
	{
		if (EnhancedString.upper(key).equals("ANY"))
			return getAny();
		return m_permissionAbstractComponents.get(EnhancedString.upper(key));
	}

	private void load() throws PssInternalException
	{
		m_permissionAbstractComponents = new HashMap<String, PermissionAbstractComponent>();
		Element technologiesDefinitions = QuickRegistry.getTree(PERMISSIONS_DEFINITIONS_PATH + getComponentsLoadPathSuffix());
		for (Object technologyDefinitions : technologiesDefinitions.getChildren())
			addTechnologyDefinitions((Element) technologyDefinitions);
	}

	private void addTechnologyDefinitions(Element technologyDefinitions) throws PssInternalException
	{
		String source = technologyDefinitions.getName();
		// Imports must be resolved first: they are appended as children named like the component,
		// so the loop below instantiates them under this technology's source name.
		addImports(technologyDefinitions);
		for (Object technologyDefinition : technologyDefinitions.getChildren(getComponentName()))
			add((Element) technologyDefinition, source);
	}

	private void addImports(Element technologyDefinitions) throws PssInternalException
	{
		LinkedList<Element> importedComponents = new LinkedList<Element>();
		for (Object importDecleration : technologyDefinitions.getChildren(IMPORT))
		{
			String source = ((Element) importDecleration).getAttributeValue("technology-code");
			String importedComponent = ((Element) importDecleration).getAttributeValue(getComponentName());
			addImportedComponent(source, importedComponent, importedComponents);
		}
		// The import declarations are dropped and the resolved component elements are appended in
		// their place.
		technologyDefinitions.removeChildren(IMPORT);
		technologyDefinitions.addContent(importedComponents);
	}

	private void addImportedComponent(String source, String importedComponentName, LinkedList<Element> importedComponents)
			throws PssInternalException
	{
		// The first component in the source technology whose name attribute matches is taken; no
		// match raises InfraException.
		Element sourceTechnology = QuickRegistry.getTree(PERMISSIONS_DEFINITIONS_PATH + getComponentsLoadPathSuffix() + "/" + source);
		Element importedComponent = null;
		for (Object component : sourceTechnology.getChildren(getComponentName()))
		{
			String componentName = ((Element) component).getAttributeValue("name");
			if (componentName.equals(importedComponentName))
			{
				importedComponent = (Element) component;
				break;
			}
		}
		if (importedComponent == null)
			throw new InfraException(null, "failed importing '" + importedComponentName + "' from '" + source + "', value not found");
		// JDOM requires detach() before the element can be added under another parent, so the
		// element leaves the source tree.
		importedComponents.add((Element) importedComponent.detach());
	}

	private void add(Element component, String source) throws PssInternalException
	{
		try
		{
			Object newInstance = createInstance(component, source);
			// Objects of any other type are skipped without failing the load.
			if (!(newInstance instanceof PermissionAbstractComponent))
				return;
			PermissionAbstractComponent permissionAbstractComponentInstance = (PermissionAbstractComponent) newInstance;
			String value = permissionAbstractComponentInstance.getValue();
			PermissionAbstractComponent alreadyDefined = m_permissionAbstractComponents.get(value);
			// If two technologies define the same value X, only the first instance is synced and
			// stored; the second only feeds addSource and copyAdditionalData.
			if (alreadyDefined == null)
			{
				permissionAbstractComponentInstance.syncToDb();
				m_permissionAbstractComponents.put(permissionAbstractComponentInstance.getValue(), permissionAbstractComponentInstance);
			}
			else
			{
				alreadyDefined.addSource(source);
				alreadyDefined.copyAdditionalData(permissionAbstractComponentInstance);
			}
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed loading '" + component.getName() + "' class.");
		}
	}

	private Object createInstance(Element component, String source) throws Exception
	{
		// The component class needs a public (Element, String) constructor; otherwise
		// getConstructor throws and add reports a load failure.
		Class<?> permissionAbstractComponent = getAbstractComponentClass();
		Object newInstance = permissionAbstractComponent.getConstructor(new Class[]
		{ Element.class, String.class }).newInstance(new Object[]
		{ component, source });
		return newInstance;
	}

	protected Collection<PermissionAbstractComponent> getComponents()
	{
		// Returns the map's live values view, in no defined order.
		return m_permissionAbstractComponents.values();
	}

	public static void main(String[] args) throws PssInternalException
	{
		// Runs one mandatory lookup in PermissionTypes and one in PermissionOperations; the
		// arguments are ignored.
		PermissionTypes.getPermissionByValue("administrate", true);
		PermissionOperations.getOperationByValue("explain", true);
	}

}
