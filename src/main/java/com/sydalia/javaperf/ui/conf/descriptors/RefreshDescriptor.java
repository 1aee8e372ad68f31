/*
 * Describes to the Castor XML framework how a Refresh object maps to a "Refresh" element that
 * carries two attributes, enabled and interval. The constructor builds one field descriptor per
 * attribute. Each descriptor gets an anonymous handler that moves values between the attribute and
 * Refresh's has/get/set/delete accessors, and a type validator. The getters then report the mapped
 * class, element name and namespace to Castor. An unset primitive travels as null in both
 * directions, so a missing attribute and an unset field stay in step.
 */
package com.sydalia.javaperf.ui.conf.descriptors;

import com.sydalia.javaperf.ui.conf.Refresh;

import org.exolab.castor.xml.NodeType;

public class RefreshDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * The namespace prefix and URI are never assigned here, so both namespace getters report null.
     */
    private String _nsPrefix;

    private String _nsURI;

    private String _xmlName = "Refresh";

    private boolean _elementDefinition;

    /**
     * Left null, so getIdentity reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public RefreshDescriptor() {

        // Marks the descriptor as describing an element definition, which isElementDefinition
        // reports.
        _elementDefinition = true;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_enabled", "enabled", NodeType.Attribute);

        // Returns null when hasEnabled is false, so the attribute counts as absent. A null value
        // on the way in calls deleteEnabled rather than setting false. Any failure, such as a
        // value that is not a Boolean, is rethrown as IllegalStateException carrying only the
        // original exception's text.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException
            {
                Refresh target = (Refresh)object;
                if (!target.hasEnabled()) return null;
                return (target.getEnabled() ? Boolean.TRUE : Boolean.FALSE);
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                Refresh target = (Refresh) object;
                if (value == null) {
                    target.deleteEnabled();
                    return;
                }
                target.setEnabled( ((Boolean)value).booleanValue());
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }


        // The field is a primitive, so there is no child object for the handler to create.
        public Object newInstance(Object parent) {
            return null;
        }

    }

;
        desc.setSchemaType("boolean");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);


        //-- validation code for: _enabled
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // The same descriptor variable is reused for the second attribute; the first descriptor
        // was already registered by addFieldDescriptor.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(long.class, "_interval", "interval", NodeType.Attribute);

        // Mirrors the enabled handler. It returns null when hasInterval is false, calls
        // deleteInterval when the incoming value is null, and otherwise unboxes a Long.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException
            {
                Refresh target = (Refresh)object;
                if (!target.hasInterval()) return null;
                return new Long(target.getInterval());
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                Refresh target = (Refresh) object;
                if (value == null) {
                    target.deleteInterval();
                    return;
                }
                target.setInterval( ((Long)value).longValue());
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }


        public Object newInstance(Object parent) {
            return null;
        }

    }

;
        // The schema type is declared as integer while the Java field is a long, and a
        // LongValidator checks the value.
        desc.setSchemaType("integer");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);


        //-- validation code for: _interval
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.LongValidator typeValidator = new org.exolab.castor.xml.validators.LongValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return _identity;
    }

    public java.lang.Class getJavaClass()
    {
        return com.sydalia.javaperf.ui.conf.Refresh.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return _nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return _nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
     {
        // The descriptor itself serves as the class's type validator.
        return this;
    }

    public java.lang.String getXMLName()
    {
        return _xmlName;
    }

    public boolean isElementDefinition()
    {
        return _elementDefinition;
    }

}
