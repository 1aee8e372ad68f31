/*
 * Gives the state inherited from ExceptionseekerRuleConditional a Castor XML binding and adds no
 * fields. Both marshal overloads hand this object to Castor's Marshaller, unmarshal reads a new
 * instance from a Reader, and validate checks it with a fresh Castor Validator. isValid wraps that
 * check so callers get true or false.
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

public class ExceptionseekerIfImplements extends com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional implements Serializable {

    /**
     * Only ValidationException is caught and mapped to false; any other exception thrown while
     * validating reaches the caller.
     */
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


    public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements.class, reader);
    }


    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
