package com.sydalia.javaperf.instrument.conf.descriptors;

import com.sydalia.javaperf.instrument.conf.ExceptionseekerRules;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

/**
 * Castor descriptor for the exceptionseeker-rules content: an optional enabled flag followed by at most
 * one include filter and at most one exclude filter, in that order.
 */
public class ExceptionseekerRulesDescriptor extends XMLClassDescriptorImpl {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public ExceptionseekerRulesDescriptor() {
        super();
        _xmlName = "exceptionseeker-rules";
        _elementDefinition = false;
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // A primitive boolean field still needs an "unset" state. The has and delete calls below
        // provide it.
        desc = new XMLFieldDescriptorImpl(boolean.class, "_exceptionseekerFilterEnabled", "exceptionseeker-filter-enabled", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRules target = (ExceptionseekerRules) object;
                // Returning null when the flag was never set means no element is written for it,
                // instead of a default false.
                if (!target.hasExceptionseekerFilterEnabled()) {
                    return null;
                }
                // The value is boxed because the handler API works on objects.
                return (target.getExceptionseekerFilterEnabled() ? Boolean.TRUE : Boolean.FALSE);
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRules target = (ExceptionseekerRules) object;
                    // a null value clears the optional element
                    if (value == null) {
                        target.deleteExceptionseekerFilterEnabled();
                        return;
                    }
                    // The value is cast straight to Boolean. A value of any other type fails here
                    // and is rethrown as IllegalStateException.
                    target.setExceptionseekerFilterEnabled((Boolean) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                // A simple-typed value needs no child object, so there is no instance to create.
                return null;
            }
        };
        desc.setSchemaType("boolean");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        // The boolean type validator checks the element text when validation runs.
        BooleanValidator typeValidator = new BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        // A single, non-multivalued child. Setting it again replaces the earlier filter instead of
        // adding to it.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.ExceptionseekerIncludeFilter.class,
                "_exceptionseekerIncludeFilter", "exceptionseeker-include-filter", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRules target = (ExceptionseekerRules) object;
                return target.getExceptionseekerIncludeFilter();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRules target = (ExceptionseekerRules) object;
                    target.setExceptionseekerIncludeFilter((com.sydalia.javaperf.instrument.conf.ExceptionseekerIncludeFilter) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.ExceptionseekerIncludeFilter();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.ExceptionseekerIncludeFilter");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        // This validator sets no type check or minimum count, so the include filter is left
        // optional.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // The exclude filter comes last in the sequence, after the include filter.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.ExceptionseekerExcludeFilter.class,
                "_exceptionseekerExcludeFilter", "exceptionseeker-exclude-filter", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRules target = (ExceptionseekerRules) object;
                return target.getExceptionseekerExcludeFilter();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRules target = (ExceptionseekerRules) object;
                    target.setExceptionseekerExcludeFilter((com.sydalia.javaperf.instrument.conf.ExceptionseekerExcludeFilter) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.ExceptionseekerExcludeFilter();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.ExceptionseekerExcludeFilter");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        // Like the include filter, the exclude filter has no minimum occurrence set and so is
        // optional.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.ExceptionseekerRules.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }
}
