/*
 * Reads the roles configuration tree from the registry on first use and splits it into UI and
 * request permission components, stored by type. getComponent resolves a request's component type
 * and id to a single component. getPermissionMapsForUser renders the UI components as access maps
 * for a user. Adding or removing an SDK technology rebuilds the whole instance from the registry.
 */
package com.sydalia.infra.roles.core;

import com.sydalia.infra.roles.core.component.I3PermissionComponent;
import com.sydalia.infra.roles.core.component.PermissionComponentType;
import com.sydalia.infra.roles.core.component.PermissionComponents;
import com.sydalia.infra.roles.core.component.RequestPermissionComponents;
import com.sydalia.infra.roles.core.component.UiPermissionComponents;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Lazily built singleton that holds the UI and request permission components read from the
 * registry tree. The lazy build and the reload are synchronized.
 */
public class SystemPermissionComponents 
{    
    /**
     * Registry path whose tree holds one child element per component type; the constructor reads
     * it whole.
     */
    private static final String PERMISSIONS_COMPONENTS_CONFIGURATION_DIR = "/registry/products/infrastructure/roles/configuration/";
    private static final String COMPONENT_ID_PARAMETER = "component-id";
    private static final String COMPONENT_TYPE_PARAMETER = "component-type";
    
    /**
     * volatile, so a thread that reads the field after another thread's load or reload sees the
     * fully built instance.
     */
    private static volatile SystemPermissionComponents m_systemPermissionComponents = null;
    
    private HashMap<PermissionComponentType, PermissionComponents> m_permissionComponentsByType = new HashMap<PermissionComponentType, PermissionComponents>();
    
    private SystemPermissionComponents() throws PssInternalException 
    {        
        // Both component sets parse the same registry element, and each takes its own child.
        Element registryPermissionComponents = getPermissionComponentsFromRegistry();
        
        UiPermissionComponents uiPermissionComponents = new UiPermissionComponents(registryPermissionComponents);
        RequestPermissionComponents requestPermissionComponents = new RequestPermissionComponents(registryPermissionComponents);        
                
        m_permissionComponentsByType.put(PermissionComponentType.UI, uiPermissionComponents);     
        m_permissionComponentsByType.put(PermissionComponentType.REQUESTS, requestPermissionComponents);
    }

    private Element getPermissionComponentsFromRegistry() throws PssInternalException
    {
        Element registryPermissionComponents = null;
        
        try
        {
            registryPermissionComponents = QuickRegistry.getTree(PERMISSIONS_COMPONENTS_CONFIGURATION_DIR);
        }
        catch(InfraException e)
        {
            // Registry failures are wrapped with error number 17841.
            InfraException exception = new InfraException(e, "failed loading permissions components configuration");
            exception.setErrorNumber(17841);
            throw exception;
        }
        
        return registryPermissionComponents;
    }

    /**
     * Creates the instance only on the first call. Later calls return without reading the
     * registry, even after it changes, until reload runs.
     */
    private static synchronized void load() throws PssInternalException 
    {
        if(m_systemPermissionComponents == null)
        {
            m_systemPermissionComponents = new SystemPermissionComponents();
        }
    }
    
    /**
     * Rebuilds the singleton from the registry and replaces it. If the rebuild fails, the previous
     * instance is kept.
     */
    private static synchronized void reload() throws PssInternalException 
    {
        m_systemPermissionComponents = new SystemPermissionComponents();
    }

    /**
     * The component-type and component-id child texts must both be present, otherwise error 17840
     * is thrown. An unknown id under a known type returns null rather than an error.
     */
    public static I3PermissionComponent getComponent(Element request) throws PssInternalException
    {
        SystemPermissionComponents.load();
        
        String componentType = request.getChildText(COMPONENT_TYPE_PARAMETER);
        String componentId = request.getChildText(COMPONENT_ID_PARAMETER);
        
        if(componentId != null && componentType != null)
        {
            return m_systemPermissionComponents.getComponent(componentType,componentId);
        }
        else
        {
            throw new InfraException(17840, "request is missing parameters");
        }
    }
    
    /**
     * The type string is mapped to a PermissionComponentType and then to its component set, which
     * is looked up by full key, such as code plus type for request components.
     */
    private I3PermissionComponent getComponent(String componentType, String componentId) throws PssInternalException
    {
        PermissionComponentType permissionComponentType = PermissionComponentType.getPermissionComponentByValue(componentType);
        
        PermissionComponents permissionComponents = m_permissionComponentsByType.get(permissionComponentType);
        
        I3PermissionComponent permissionComponent = permissionComponents.get(componentId);
         
        return permissionComponent;
    }

    public static Element getPermissionMapsForUser(User user) throws PssInternalException
    {
        SystemPermissionComponents.load();
        
        // get all keys and access per user
        return m_systemPermissionComponents.getUiPermissionsMapsForUser(user);
    }
    
    private Element getUiPermissionsMapsForUser(User user) throws PssInternalException 
    {
        // The cast holds because the constructor stores a UiPermissionComponents under the UI
        // type.
        UiPermissionComponents uiPermissionComponents = (UiPermissionComponents)m_permissionComponentsByType.get(PermissionComponentType.UI);
        return uiPermissionComponents.getPermissionsMapsForUser(user);
    }
    
    /**
     * Rebuilds from the registry so the technology's components take effect; removeSdkTechnology
     * does the same.
     */
    public static void addSdkTechnology() throws PssInternalException
    {
        SystemPermissionComponents.reload();
    }
    
    public static void removeSdkTechnology() throws PssInternalException
    {
        SystemPermissionComponents.reload();
    }
}
