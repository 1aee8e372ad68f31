/*
 * Carries a single user preference, the request activation mode, as a plain string bean property.
 */
package com.sydalia.ux.expert.web;

public class UserPreferences {
	
	String requestActivationMode;

	public String getRequestActivationMode() {
		return requestActivationMode;
	}

	public void setRequestActivationMode(String requestActivationMode) {
		this.requestActivationMode = requestActivationMode;
	}

}
