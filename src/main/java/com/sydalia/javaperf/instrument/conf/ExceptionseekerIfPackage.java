/*
 * Layers Castor XML reading, writing and validation over what ExceptionseekerRuleConditional
 * already holds and declares no state of its own. marshal sends this object to a Writer or
 * ContentHandler as XML, unmarshal creates one from a Reader, and validate applies a Castor
 * Validator, whose failure isValid reports as false.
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

public class ExceptionseekerIfPackage extends com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional implements Serializable {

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
     * The class passed to Castor makes it build an ExceptionseekerIfPackage, even though the
     * signature promises only ExceptionseekerRuleConditional.
     */
    public static com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ExceptionseekerRuleConditional) Unmarshaller.unmarshal(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage.class, reader);
    }


    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
