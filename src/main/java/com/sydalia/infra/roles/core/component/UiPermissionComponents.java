/*
 * Turns UI permission XML trees into flat I3PermissionComponent entries and builds per-user
 * permission maps from them. Each element handed to addComponentsByPermission is walked
 * depth-first. Every leaf becomes one component, whose identifier joins the element names on its
 * path with ".". The component also carries the technology context, partial flag and external
 * authentication indicator, which inherited helpers read from the leaf. getPermissionsMapsForUser
 * later takes the stored components in the order given by sortByIdentifier and merges each one's
 * per-user XML key into a single "permissions-maps" tree, reusing branches whose element names
 * already match.
 */
package com.sydalia.infra.roles.core.component;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class UiPermissionComponents extends PermissionComponents
{	
	private static final String DELIMITER = ".";
	
	public UiPermissionComponents(Element allComponents) throws PssInternalException
	{
		super(PermissionComponentType.UI, allComponents);
	}
	
	protected void addComponentsByPermission(Permission permission, List<?> permissionComponents, String technologyCode) 
		throws PssInternalException
	{		
		Iterator<?> permissionComponentsIterator = permissionComponents.iterator();
		while (permissionComponentsIterator.hasNext())
		{ 
			Element uiPermissionComponents = (Element)permissionComponentsIterator.next();
			addI3PermissionComponents(permission, uiPermissionComponents, technologyCode);
		}
	}
	
	private void addI3PermissionComponents(Permission permission, Element uiPermissionComponents, String technologyCode) throws PssInternalException
	{	
		buildI3PermissionComponentsFromTree(permission, uiPermissionComponents, "", technologyCode);
	}

	private void buildI3PermissionComponentsFromTree(Permission permission, Element uiPermissionComponents, 
													 String subIdentifier, String technologyCode) throws PssInternalException
	{		
		List<?> subIdentifiers = uiPermissionComponents.getChildren();
		if ((subIdentifiers == null) || (subIdentifiers.isEmpty()))
		{		
			String identifier = getIdentifier(subIdentifier, uiPermissionComponents.getName());			
			String technologyContext = getTechnologyContext(uiPermissionComponents, technologyCode);
			boolean checkPartial = getCheckPartial(uiPermissionComponents);
			String externalAuthenticationIndicator = getExternalAuthenticationIndicator(uiPermissionComponents);
			I3PermissionComponent i3permissionComponent = 
				new I3PermissionComponent(permission, identifier, technologyContext, checkPartial, externalAuthenticationIndicator);
			addI3PermissionComponent(i3permissionComponent);
			return;
		}
			
		Iterator<?> subIdentifiersIterator = subIdentifiers.iterator();
		while (subIdentifiersIterator.hasNext())
		{
			buildI3PermissionComponentsFromTree(permission, (Element)subIdentifiersIterator.next(), 
				 								getIdentifier(subIdentifier, uiPermissionComponents.getName()), technologyCode);			
		}		
	}	

	private String getIdentifier(String subIdentifier, String lastIdentifierPart)
	{
		// A null or empty prefix means the element is the top of the tree, so no leading dot is
		// added.
		if ((subIdentifier == null) || (subIdentifier.equals("")))
		{
			return lastIdentifierPart;
		}
		
		return subIdentifier + DELIMITER + lastIdentifierPart;	    	
	}
		
	public Element getPermissionsMapsForUser(User user) throws PssInternalException
	{					
		Element permissionsMaps = new Element("permissions-maps");
					
		LinkedList<I3PermissionComponent> sortedPermissionComponents = sortByIdentifier();
			
		Iterator<I3PermissionComponent> permissionComponentsIterator = sortedPermissionComponents.iterator();
		while (permissionComponentsIterator.hasNext())
		{			
			I3PermissionComponent i3PermissionComponent = permissionComponentsIterator.next();
			Element keyWithAccess = i3PermissionComponent.getKeyAsXmlForUser(user);
			addToMap(permissionsMaps, keyWithAccess);			
		}
		
		return permissionsMaps;
	}
	
    /**
     * Merges one key chain into the map level by level. If a child at this level has the key
     * element's name, the method descends into that child with the key's first child. Otherwise it
     * attaches the rest of the key subtree here. Example: with a/b already present, adding a/c
     * matches a, finds no c under it, and attaches c beside b.
     */
    private void addToMap(Element permissionsMaps, Element keyWithAccess) throws PssInternalException
    {
    	Element mapBranch = getMatchedBranch(permissionsMaps, keyWithAccess, false);
    	if (mapBranch == null)
    	{
    		// JDOM refuses to add an element that still has a parent, so the key is detached
    		// first.
    		permissionsMaps.addContent(keyWithAccess.detach());	
    		return;
    	}
    	
    	// Only the first child is followed, so each key is handled as a single nested chain. A key
    	// that matches an existing branch must have a child element, since none is checked for.
    	Element nextKeyElement = (Element)keyWithAccess.getChildren().iterator().next();
     	addToMap(mapBranch, nextKeyElement);
    }
        
    /**
     * Returns the first direct child whose name equals the key element's name. If nothing matches,
     * it returns null when mandatory is false and throws InfraException 17802 when mandatory is
     * true.
     */
    private Element getMatchedBranch(Element permissionsMaps, Element keyWithAccess, boolean mandatory) throws PssInternalException
    {
    	String keyBranchName = keyWithAccess.getName();
    	Iterator<?> permissionsMapsIterator = permissionsMaps.getChildren().iterator();
    	while (permissionsMapsIterator.hasNext())
    	{
    		Element permissionMapBranch = (Element)permissionsMapsIterator.next();
    		String permissionBranchName = permissionMapBranch.getName();
    		if (permissionBranchName.equals(keyBranchName))
    		{
    			return permissionMapBranch;
    		}
    	}
    	
    	if (mandatory)
    	{
    		throw new InfraException(17802, 
    								 "failed building permissions maps for user, invalid permission resource");
    	}
    	
    	return null;
    }	
}
