/*
 * Describes to Castor the application-exceptionseeker-filter XML element, mapping it to
 * ApplicationExceptionseekerFilter while reusing the fields and validation defined by the
 * exception-seeker rules descriptor it extends.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class ApplicationExceptionseekerFilterDescriptor extends
		ExceptionseekerRulesDescriptor {

	private String _nsPrefix;

	private String _nsURI;

	private String _xmlName;

	private boolean _elementDefinition;

	private XMLFieldDescriptor _identity;

	public ApplicationExceptionseekerFilterDescriptor() {
		super();
		// Registers a separate rules descriptor as the extended type without flattening its fields
		// into this one.
		setExtendsWithoutFlatten(new ExceptionseekerRulesDescriptor());
		_xmlName = "application-exceptionseeker-filter";
		_elementDefinition = true;
	}

	public AccessMode getAccessMode() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		// _identity is never assigned in this class, so the identity always comes from the parent
		// descriptor.
		if (_identity == null) {
			return super.getIdentity();
		}
		return _identity;
	}

	public Class getJavaClass() {
		return com.sydalia.javaperf.instrument.conf.ApplicationExceptionseekerFilter.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	public TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return _xmlName;
	}

	public boolean isElementDefinition() {
		return _elementDefinition;
	}

}
