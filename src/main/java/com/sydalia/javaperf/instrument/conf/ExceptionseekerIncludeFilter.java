/*
 * Reuses the four condition lists and the property change support of ExceptionseekerRule
 * unchanged, and redefines only the Castor methods so that marshalling, validation and
 * unmarshalling run against this subclass. Because it adds no fields, an instance behaves exactly
 * like a rule in every list operation and change event.
 */
package com.sydalia.javaperf.instrument.conf;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ExceptionseekerIncludeFilter extends com.sydalia.javaperf.instrument.conf.ExceptionseekerRule implements Serializable {

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }


    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }


    /**
     * Static methods are not overridden, so ExceptionseekerRule.unmarshal still builds a plain
     * rule; call this one to get an ExceptionseekerIncludeFilter.
     */
    public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRule unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRule) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.ExceptionseekerIncludeFilter.class, reader);
    }


    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
