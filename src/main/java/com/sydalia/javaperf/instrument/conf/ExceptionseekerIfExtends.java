/*
 * Adds Castor XML binding to the state it inherits from ExceptionseekerRuleConditional and
 * declares no fields of its own. marshal writes this object as XML to a Writer or a SAX
 * ContentHandler, the static unmarshal builds one from a Reader, and validate runs a new Castor
 * Validator over it. isValid turns that validation into a boolean.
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

public class ExceptionseekerIfExtends extends com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional implements Serializable {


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
     * Castor is told to instantiate ExceptionseekerIfExtends, so the returned object can be
     * downcast to that class even though the declared return type is wider.
     */
    public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends.class, reader);
    }


    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
