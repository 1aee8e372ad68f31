package com.sydalia.javaperf.instrument.conf;

/**
 * Castor binding for the element described by ApplicationExceptionseekerFilterDescriptor: a ExceptionseekerRules
 * with no state of its own; its overrides tie marshalling and validation to this class.
 */
public class ApplicationExceptionseekerFilter extends ExceptionseekerRules implements java.io.Serializable {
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

	public static ExceptionseekerRules unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ExceptionseekerRules) org.exolab.castor.xml.Unmarshaller.unmarshal(ApplicationExceptionseekerFilter.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
