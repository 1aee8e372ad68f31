/*
 * One check, implemented by request types that decide whether access is allowed.
 */
package com.sydalia.infra.infraRequest;

public interface Access {
	public boolean checkAccess();
}
