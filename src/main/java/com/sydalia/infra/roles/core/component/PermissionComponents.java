/*
 * Parses one component type's part of the registry tree into a map of permission components by
 * key. The walk goes from the type element to one element per product, whose name is the default
 * technology code. Next come permission type elements: their upper-cased names, paired with each
 * operation element's name, produce a Permission. The component elements under each operation are
 * turned into components by a subclass. Subclasses also get helpers for the optional attributes
 * and a key-sorted view.
 */
package com.sydalia.infra.roles.core.component;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public abstract class PermissionComponents
{
    public static final String TECHNOLOGY_CONTEXT_ATTRIBUTE = "technology-context";
    public static final String CHCECK_PARTIAL_ATTRIBUTE = "check-partial";
    
    private PermissionComponentType m_permissionComponentType;
    /**
     * Keyed by component key; a later component with a key already present replaces the earlier
     * one.
     */
    private HashMap<String, I3PermissionComponent> m_i3PermissionComponents = new HashMap<String, I3PermissionComponent>();
    
    /**
     * Called from this class's constructor before the subclass constructor body has run, so an
     * implementation must not rely on the subclass's own instance fields.
     */
    protected abstract void addComponentsByPermission(Permission permission, List<?> permissionComponents, String technologyCode) throws PssInternalException;
    
    public PermissionComponents(PermissionComponentType permissionComponentType, Element allComponents) throws PssInternalException 
    {
        m_permissionComponentType = permissionComponentType;
        
        // The child element is looked up by the type's string form; if it is missing, the map
        // stays empty.
        Element typeComponents = allComponents.getChild(m_permissionComponentType.toString());
        
        setComponentsByType(typeComponents);
    }

    private void setComponentsByType(Element typeComponents) throws PssInternalException
    {
        if(typeComponents == null)
        {
            return;
        }
        
        Iterator<?> productsIterator = typeComponents.getChildren().iterator();        
        while(productsIterator.hasNext())
        {
            Element productPermissions = (Element)productsIterator.next();
            setComponentsByProduct(productPermissions);          
        }
    }
    
    private void setComponentsByProduct(Element productPermissions) throws PssInternalException 
    {
        String technologyCode = productPermissions.getName();
        
        List<?> permissionTypes = productPermissions.getChildren();   
        Iterator<?> permissionsIterator = permissionTypes.iterator();
        
        while(permissionsIterator.hasNext())
        {
            Element permissionTypeComponents = (Element)permissionsIterator.next();
            // Element names are upper-cased before they reach PermissionsFactory as the permission
            // type.
            String permissionType = EnhancedString.upper(permissionTypeComponents.getName());
            setComponentsByPermission(permissionType, technologyCode, permissionTypeComponents);
        }
    }

    @SuppressWarnings("unchecked")
    private void setComponentsByPermission(String permissionType, String technologyCode, Element permissionTypeComponents) throws PssInternalException
    {
        for(Element operationElement : (List<Element>)permissionTypeComponents.getChildren())
        {
            Permission permission = PermissionsFactory.produce(permissionType, operationElement.getName());
            
            // build a permission component object per component element
            addComponentsByPermission(permission, operationElement.getChildren(), technologyCode);
        }
    }

    protected void addI3PermissionComponent(I3PermissionComponent i3PermissionComponent)
    {
        m_i3PermissionComponents.put(i3PermissionComponent.getKey(), i3PermissionComponent);
    }
    
    /**
     * A component's technology-context attribute overrides the product element name, which is used
     * otherwise.
     */
    protected String getTechnologyContext(Element permissionComponent, String defaultTechnologyCode)
    {
        String technologyContext = permissionComponent.getAttributeValue(TECHNOLOGY_CONTEXT_ATTRIBUTE);
        if(technologyContext != null)
        {
            return technologyContext;
        }
        
        return defaultTechnologyCode;
    }
    
    /**
     * Boolean.parseBoolean gives true only for "true" in any case; any other value, such as "yes",
     * or a missing attribute gives false.
     */
    protected boolean getCheckPartial(Element permissionComponent)
    {
        String checkPartial = permissionComponent.getAttributeValue(PermissionComponents.CHCECK_PARTIAL_ATTRIBUTE);
        if(checkPartial != null)
        {
            return Boolean.parseBoolean(checkPartial);
        }
        
        return false;
    }

    protected String getExternalAuthenticationIndicator(Element permissionComponent)
    {
        // Returns null when the attribute is absent, which I3PermissionComponent treats as no
        // external block.
        return permissionComponent.getAttributeValue("external-authentication");
    }
    
    public I3PermissionComponent get(String key)
    {
        return m_i3PermissionComponents.get(key);
    }

    /**
     * Returns a new list sorted by key, ignoring case, since the map itself keeps no order.
     */
    protected LinkedList<I3PermissionComponent> sortByIdentifier()
    {
        LinkedList<I3PermissionComponent> i3PermissionComponents = new LinkedList<I3PermissionComponent>(m_i3PermissionComponents.values());
        
        Collections.sort(i3PermissionComponents, new I3PermissionComponentComparator());
        
        return i3PermissionComponents;
    }
}
