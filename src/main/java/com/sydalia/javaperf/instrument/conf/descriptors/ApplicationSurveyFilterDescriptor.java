/*
 * Maps the application-survey-filter element to ApplicationSurveyFilter for Castor, with its field
 * handling inherited from the survey rules descriptor it extends.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class ApplicationSurveyFilterDescriptor extends SurveyRulesDescriptor {

	private String _nsPrefix;

	private String _nsURI;

	private String _xmlName;

	private boolean _elementDefinition;

	private XMLFieldDescriptor _identity;

	public ApplicationSurveyFilterDescriptor() {
		super();
		setExtendsWithoutFlatten(new SurveyRulesDescriptor());
		// getXMLName is overridden to read this class's own field, which is what gives this
		// element a different name from its parent descriptor.
		_xmlName = "application-survey-filter";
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
		return com.sydalia.javaperf.instrument.conf.ApplicationSurveyFilter.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * Returns the descriptor itself, so validating an instance runs this descriptor's own type
	 * checks.
	 */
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
