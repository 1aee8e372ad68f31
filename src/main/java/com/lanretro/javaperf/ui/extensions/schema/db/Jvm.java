package com.lanretro.javaperf.ui.extensions.schema.db;

/**
 * Class Jvm: one jvm element of the extension inventory.
 */
public class Jvm implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public Jvm() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public static com.lanretro.javaperf.ui.extensions.schema.db.Jvm unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.lanretro.javaperf.ui.extensions.schema.db.Jvm) org.exolab.castor.xml.Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.db.Jvm.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
