/*
 * Builds the permission grid for one role. Every permission known to PermissionsFactory becomes a
 * row, unless isFilterOut drops it for the requested scope. Each row carries the operation, type,
 * scope-specific description, a selected flag, and comma-joined keys of dependencies and
 * dependants. The role's own permission list is only used to set the selected flag, through
 * isSelected, so an unknown role id still yields the full grid with nothing selected.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * RequestGetRolePermissions.
 * <br>Request type: "get-role-permissions".
 * <br>"get-role-permissions" - Get permissions for role by its id.
 */
public class RequestGetRolePermissions implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-role-permissions";
        
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final List<Permission> allPermissions = PermissionsFactory.getAllPermissions();
        // Starts empty, so if the id matches no role, isSelected finds no match and every row
        // reports selected=false.
        List<Permission> permissions = new LinkedList<Permission>();
        final String scope = RequestsCommonData.getScope(request, true);
        final ResourceType resourceType = ResourcesFactory.produce(scope);
        final int roleId = RequestsCommonData.getRoleId(request);
        final Role role = Roles.getInstance().getById(roleId);
        if (role != null) {
            permissions = role.getPermissions();
        }  

        // Collections.sort sorts in place the list the factory returned, in Permission's natural
        // order, and the rows are emitted in that order.
        Collections.sort(allPermissions);
        
        final Element rowset = getRowset(allPermissions, permissions, resourceType);
        
        response.addContent(rowset);
    }
    
    /**
     * Walks the sorted permissions once and emits one row element per permission that is not
     * filtered out. The rowset is empty if every permission is filtered or the factory list is
     * empty.
     */
    private Element getRowset(final List<Permission> allPermissions, final List<Permission> permissions, final ResourceType resourceType) throws PssInternalException {
        final Element rowset = new Element("rowset");
        boolean filterOut;
        for (Permission permission : allPermissions) {
            filterOut = isFilterOut(permission, resourceType);
            
            if (filterOut) {
                continue;
            }

            final Element row = new Element("row");
            
            final Element permissionOperation = new Element("permission-operation").setText(permission.getOperation().getValue());
            row.addContent(permissionOperation);
    
            final Element permissionType = new Element("permission-type").setText(permission.getType().getValue());
            row.addContent(permissionType);
    
            // The description depends on the requested resource type, so the same permission can
            // read differently per scope.
            final Element permissionDescription = new Element("permission-description").setText(permission.getKeyDescription(resourceType));
            row.addContent(permissionDescription);
        
            final Element resourceSelectedElement = new Element("selected");
            // Selected is decided against the role's permissions, not by exact equality; see
            // isSelected.
            resourceSelectedElement.addContent(Boolean.toString(isSelected(permissions, permission)));
            row.addContent(resourceSelectedElement);

            final Element resourceDependenciesElement = new Element("PERMISSION_DEPENDENCIES");
            // Dependencies and dependants are sent as one comma-separated string of permission
            // keys rather than as child elements.
            resourceDependenciesElement.addContent(buildPermissionIds(permission.getDependencies()));
            row.addContent(resourceDependenciesElement);

            final Element resourceDependantElement = new Element("PERMISSION_DEPENDANT");
            resourceDependantElement.addContent(buildPermissionIds(permission.getDependants()));
            row.addContent(resourceDependantElement);

            final Element resourcePermissionKeyElement = new Element("PERMISSION_KEY");
            resourcePermissionKeyElement.addContent(permission.getKey().toString());
            row.addContent(resourcePermissionKeyElement);

            rowset.addContent(row);
        }
        
        return rowset;
    }
    
    /**
     * Returns true as soon as any role permission reports that it contains the given permission,
     * with the flag set to true. An empty role list therefore always gives false.
     */
    private boolean isSelected(final List<Permission> permissions, final Permission permission) throws PssInternalException {
        for (Permission rolePermission : permissions) {
            if (rolePermission.contains(permission, true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides which permissions are hidden from the grid. MONITOR_VIEW is hidden for every scope
     * except an environment resource type. TUNE view and TUNE execute are hidden for every scope.
     */
    private boolean isFilterOut(final Permission permission, final ResourceType resourceType) throws PssInternalException {
        if (!(resourceType instanceof ResourceTypeEnvironment)) {
            if (permission.equals(UserPermissionsManager.MONITOR_VIEW)) {
                return true;
            }
        }

        // Both TUNE permissions are produced again on each call and compared with equals.
        final Permission tuneViewPermission = PermissionsFactory.produce("TUNE", PermissionOperations.VIEW.getValue());
        final Permission tuneExecutePermission = PermissionsFactory.produce("TUNE", PermissionOperations.EXECUTE.getValue());
        if (permission.equals(tuneViewPermission) || permission.equals(tuneExecutePermission)) {
            return true;
        }
        return false;
    }
    
    /**
     * Joins the permission keys with commas. For example, keys A and B first build "A,B,", and the
     * trailing comma is removed to give "A,B". An empty list gives an empty string.
     */
    private String buildPermissionIds(final LinkedList<Permission> permissions) {
        final StringBuffer sb = new StringBuffer();
        
        for (Permission permission : permissions) {
            sb.append(permission.getKey().toString()).append(",");
        }
        
        if (sb.length() > 0) {
            // Runs only when something was appended, so deleting the last character never fails on
            // an empty buffer.
            sb.deleteCharAt(sb.length() - 1);
        }
        
        return sb.toString();
    }
    
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
