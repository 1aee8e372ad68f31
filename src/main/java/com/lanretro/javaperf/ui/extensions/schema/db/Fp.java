package com.lanretro.javaperf.ui.extensions.schema.db;

/**
 * Class Fp: one fp element of the extension inventory.
 */
public class Fp implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public Fp() {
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

    public static com.lanretro.javaperf.ui.extensions.schema.db.Fp unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.lanretro.javaperf.ui.extensions.schema.db.Fp) org.exolab.castor.xml.Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.db.Fp.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
