/*
 * Lists every role with its key, name, raw scope string and a localized scope label, one row per
 * role. It first requires that the logged-in user pass the ADMINISTRATE_VIEW check, and otherwise
 * fails before any output is built.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;
import java.util.List;

import org.jdom.Element;

/**
 * RequestGetRoles.
 * <br>Request type: "get-roles".
 * <br>"get-roles" - Get all available roles.
 */
public class RequestGetRoles implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-roles";
        
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final UiLanguage language = new UiLanguage(request);
        final UiMessageConstants uiMessage = new UiMessageConstants(language);
        
        final User loginUser = RequestsCommonData.getUserLoggedIn(request);
        // The permission check runs before any role is read, so a user who fails it gets an
        // InfraException and the response receives no rowset.
        if (!loginUser.hasPermissionOnI3TechnologyAllProxies(UserPermissionsManager.ADMINISTRATE_VIEW)) {
            throw new InfraException(17859, "you do not have permission to perform this operation");
        }
        
        final Element rowset = new Element("rowset");
        // Rows follow the order of the list that Roles returns.
        final List<Role> allRoles = Roles.getInstance().getList();
        for (Role role : allRoles) {
            final Element row = new Element("row");
            
            final Element roleId = new Element("role-id");
            roleId.setText(role.getKey().toString());
            row.addContent(roleId);
    
            final Element roleName = new Element("role-name");
            roleName.setText(role.getName());
            row.addContent(roleName);
    
            final Element roleCategory = new Element("role-scope");
            // role-scope carries the raw string form of the resource type, which other role
            // requests compare against the requested scope.
            roleCategory.setText(role.getResourceType().toString());
            row.addContent(roleCategory);
            
            final Element categoryDisplay = new Element("role-scope-display");
            // The label is looked up under the scope string followed by "_display". For example,
            // scope X is looked up as "X_display".
            categoryDisplay.addContent(uiMessage.getConstant(role.getResourceType().toString() + "_display"));
            row.addContent(categoryDisplay);
            
            rowset.addContent(row);
        }
        
        response.addContent(rowset);
    }
    
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
