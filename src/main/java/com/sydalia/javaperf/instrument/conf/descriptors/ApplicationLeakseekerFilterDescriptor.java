/*
 * Gives Castor the mapping for the application-leakseeker-filter element, binding it to
 * ApplicationLeakseekerFilter and inheriting its fields from the leak-seeker rules descriptor.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class ApplicationLeakseekerFilterDescriptor extends
		LeakseekerRulesDescriptor {

	private String _nsPrefix;

	private String _nsURI;

	private String _xmlName;

	private boolean _elementDefinition;

	private XMLFieldDescriptor _identity;

	public ApplicationLeakseekerFilterDescriptor() {
		super();
		// Links a new leak-seeker rules descriptor as the extended type without flattening its
		// fields into this one.
		setExtendsWithoutFlatten(new LeakseekerRulesDescriptor());
		_xmlName = "application-leakseeker-filter";
		_elementDefinition = true;
	}

	public AccessMode getAccessMode() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		if (_identity == null) {
			return super.getIdentity();
		}
		return _identity;
	}

	public Class getJavaClass() {
		return com.sydalia.javaperf.instrument.conf.ApplicationLeakseekerFilter.class;
	}

	/**
	 * _nsPrefix and _nsURI are never set here, so both getters return null and no namespace is
	 * declared for this element.
	 */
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
