package com.sydalia.infra.infraRequest;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import org.jdom.Element;

/** 
 * This class is a builder of the user request interface 
 **/
public class UserRequest extends AbsRequestBuilder{
	
	private Integer userId = null; // Id of requesting user
	private boolean admin = false; // Is requesting user an administrator
	private boolean isRequested = false; // has already been checked for administrator credentials
	
	UserRequest(){}
	
	
	/**
	 * The id attribute is optional; when absent userId stays null and checkIfUserIsAdmin returns
	 * false without a permission lookup.
	 */
	UserRequest(Element user){
		String userIdString = user.getAttributeValue("id");
		if(userIdString != null){
			userId = new Integer(userIdString);
		}
	}
	
	
	UserRequest(String username){    
    	
	}
	
	@Override
	public Element perform(){
		return new Element("root");
	}

	/**
	 * Caches the result: the permission lookup runs at most once per instance, and a failed lookup
	 * is also cached as not-admin.
	 */
	public boolean checkIfUserIsAdmin(){
		// check that userId is set
		if(userId != null && !this.isRequested){
			// Check whether this user has an admin role
			try {
				UserPermissionsManager user = new UserPermissionsManager(userId);
				this.admin = user.hasPermission(ResourceTypeTechnology.getInstance(), "IN", 
						new Permission[]{UserPermissionsManager.ADMINISTRATE_EXECUTE});
			} catch (Exception ex) {
				logger.log(Level.WARNING, "1000125", "failed checking user permissions", null, ex);
			}
			// Set even after an exception, so a failing lookup is not retried and admin stays
			// false.
			this.isRequested = true;
		}
		return this.admin;
	}
	
	
	public Integer getUserId(){
		return this.userId;
	}
}
