/*
 * Builds request permission components, one per element under an operation, each keyed by its code
 * attribute and, when present, its type attribute.
 */
package com.sydalia.infra.roles.core.component;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class RequestPermissionComponents extends PermissionComponents
{
    // xml node attributes
    public static final String MESSAGE_CODE_ATTRIBUTE = "code";
    public static final String TYPE_ATTRIBUTE = "type";
    
    public RequestPermissionComponents(Element allComponents) throws PssInternalException
    {
        super(PermissionComponentType.REQUESTS, allComponents);
    }

    /**
     * Each element yields one component with the operation's permission, a technology context that
     * defaults to the product code, and its check-partial and external-authentication attributes.
     * A missing code attribute aborts the whole build.
     */
    @Override
    protected void addComponentsByPermission(Permission permission, List<?> permissionComponents, String technologyCode) throws PssInternalException
    {
        Iterator<?> permissionComponentsIterator = permissionComponents.iterator();
        while(permissionComponentsIterator.hasNext())
        {
            Element requestPermissionComponent = (Element)permissionComponentsIterator.next();

            String key = buildKey(requestPermissionComponent);
            String technologyContext = getTechnologyContext(requestPermissionComponent, technologyCode);
            boolean checkPartial = getCheckPartial(requestPermissionComponent);
            String externalAuthenticationIndicator = getExternalAuthenticationIndicator(requestPermissionComponent);

            I3PermissionComponent i3permissionComponent = new I3PermissionComponent(permission, key, technologyContext, checkPartial, externalAuthenticationIndicator);
            
            addI3PermissionComponent(i3permissionComponent);
        }        
    }
    
    /**
     * The key is the code alone, or code and type joined by "."; e.g. code="save" with type="full"
     * gives "save.full", and without a type just "save".
     */
    private String buildKey(Element request) throws PssInternalException
    {
        String messageCode = request.getAttributeValue(MESSAGE_CODE_ATTRIBUTE);
        if( messageCode == null )
        {
            // Error 17801 names the missing attribute in its parameters.
            InfraException e = new InfraException(17801, "missing attribute 'code' in request");
            e.setParameter("code-attribute", MESSAGE_CODE_ATTRIBUTE);
            throw e;
        }
        
        String type = request.getAttributeValue(TYPE_ATTRIBUTE);
        
        String key = messageCode;
        if( type != null )
        {
            key = key + I3PermissionComponent.KEY_DELIMITER + type;
        }
        
        return key;
    }
}
