/*
 * Gives Castor a distinct exclude-filter class to bind, validate and write as XML. It declares no
 * fields of its own and reuses whatever SurveyRule holds.
 */
package com.sydalia.javaperf.instrument.conf;

public class SurveyExcludeFilter extends SurveyRule implements java.io.Serializable {
	/**
	 * Returns false when validate throws ValidationException; any other exception still reaches
	 * the caller.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Declared to return SurveyRule, but Castor builds a SurveyExcludeFilter, so callers can cast
	 * the result back.
	 */
	public static SurveyRule unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (SurveyRule) org.exolab.castor.xml.Unmarshaller.unmarshal(SurveyExcludeFilter.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
