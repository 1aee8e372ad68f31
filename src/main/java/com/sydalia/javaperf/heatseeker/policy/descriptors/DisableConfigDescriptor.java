/*
 * Tells the Castor XML marshaller and unmarshaller how a DisableConfig object maps to a
 * "disable-config" element. The constructor builds one field descriptor for repeated
 * "survey-calibration-method" child elements and registers it as the only member of a sequence.
 * Its anonymous handler reads the whole list, appends one parsed item per element, clears the
 * list, and creates blank items for the unmarshaller to fill. The getters then report the bound
 * class, element name and namespace back to Castor.
 */
package com.sydalia.javaperf.heatseeker.policy.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DisableConfigDescriptor extends XMLClassDescriptorImpl {

	private String _nsPrefix;
	private String _nsURI = "http://www.sydalia.com/indepth/j2ee/SurveyCalibration";
	private boolean _elementDefinition;
	/**
	 * Element name that is read and written for the DisableConfig itself; the namespace in the
	 * field above qualifies it.
	 */
	private String _xmlName = "disable-config";
	private XMLFieldDescriptor _identity;

	public DisableConfigDescriptor() {
		super();
		_elementDefinition = true;
		this.setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- field: surveyCalibrationMethod
		desc = new XMLFieldDescriptorImpl(
				com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationMethod.class,
				"_surveyCalibrationMethodList", "survey-calibration-method",
				NodeType.Element);
		// Castor calls setValue once per child element it finds, so items build up in document
		// order instead of replacing one another.
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				com.sydalia.javaperf.heatseeker.policy.DisableConfig target = (com.sydalia.javaperf.heatseeker.policy.DisableConfig) object;
				return target.getSurveyCalibrationMethod();
			}

			public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					com.sydalia.javaperf.heatseeker.policy.DisableConfig target = (com.sydalia.javaperf.heatseeker.policy.DisableConfig) object;
					target
							.addSurveyCalibrationMethod((com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationMethod) value);
				} catch (Exception ex) {
					// Only the text of the original exception survives here; its type and stack
					// trace are dropped.
					throw new IllegalStateException(ex.toString());
				}
			}

			// Used when the field must be reset: removeAllSurveyCalibrationMethod empties the
			// whole list at once.
			public void resetValue(Object object)
					throws IllegalStateException, IllegalArgumentException {
				try {
					com.sydalia.javaperf.heatseeker.policy.DisableConfig target = (com.sydalia.javaperf.heatseeker.policy.DisableConfig) object;
					target.removeAllSurveyCalibrationMethod();
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			// Gives the unmarshaller a blank SurveyCalibrationMethod, which it fills from the
			// element and then passes to setValue.
			public Object newInstance(Object parent) {
				return new com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationMethod();
			}
		});
		desc
				.setSchemaType("com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationMethod");
		desc.setHandler(handler);
		desc
				.setNameSpaceURI("http://www.sydalia.com/indepth/j2ee/SurveyCalibration");

		// Being multivalued, together with the minOccurs of 0 below, means zero or more
		// survey-calibration-method elements are accepted.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);

	}

	public AccessMode getAccessMode() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return _identity;
	}

	/**
	 * The handler casts every target to this same class, so the two must stay in step.
	 */
	public Class getJavaClass() {
		return com.sydalia.javaperf.heatseeker.policy.DisableConfig.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * The descriptor acts as its own type validator, so checks on DisableConfig go through it and
	 * the field validator attached in the constructor.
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
