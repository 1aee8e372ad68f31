/*
 * Gives ExceptionseekerRule an XML-bound subtype whose overrides hand this object, or this class,
 * to Castor. Marshalling, unmarshalling and validation therefore work with
 * ExceptionseekerExcludeFilter as the runtime type, while the rule's data comes from the
 * superclass.
 */
package com.sydalia.javaperf.instrument.conf;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ExceptionseekerExcludeFilter extends com.sydalia.javaperf.instrument.conf.ExceptionseekerRule
        implements java.io.Serializable {

    @Override
    public boolean isValid() {
        try {
            // A ValidationException from validate gives false; other exceptions propagate to the
            // caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing this means Castor sees the subclass as the runtime type, not
        // ExceptionseekerRule.
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRule unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor instantiates ExceptionseekerExcludeFilter, but the return type is declared as the
        // superclass, so callers that need the subclass must cast.
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRule) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.ExceptionseekerExcludeFilter.class, reader);
    }

    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
