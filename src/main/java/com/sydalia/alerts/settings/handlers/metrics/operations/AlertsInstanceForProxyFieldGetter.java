/*
 * Lets a list utility read AlertsInstanceForProxy fields by name by delegating to its
 * getFieldValue; an element of any other type fails the cast with a ClassCastException.
 */
package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.shared.util.collection.EnhancedListFieldInterface;
import com.sydalia.shared.util.exception.PssInternalException;

public class AlertsInstanceForProxyFieldGetter implements EnhancedListFieldInterface {

	@Override
	public String getFieldValue(Object listElement, String fieldName) throws PssInternalException {
		
		AlertsInstanceForProxy instance = (AlertsInstanceForProxy)listElement;
		return  instance.getFieldValue(fieldName);
		
	}
	
	
}
