package com.sydalia.javaperf.instrument.conf.descriptors;

import com.sydalia.javaperf.instrument.conf.LeakseekerRuleConditional;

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
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor descriptor for a leakseeker rule condition: the text content (a package, class or type
 * name) and an optional extend-to-package attribute. The if-package, if-class, if-implements and
 * if-extends descriptors extend it.
 */
public class LeakseekerRuleConditionalDescriptor extends XMLClassDescriptorImpl {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerRuleConditionalDescriptor() {
        super();
        _xmlName = "leakseeker-rule-conditional";
        _elementDefinition = false;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // The element text is the condition itself.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_content", "PCDATA", NodeType.Text);
        desc.setImmutable(true);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                LeakseekerRuleConditional target = (LeakseekerRuleConditional) object;
                return target.getContent();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRuleConditional target = (LeakseekerRuleConditional) object;
                    target.setContent((java.lang.String) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setSchemaType("string");
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        StringValidator contentValidator = new StringValidator();
        contentValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(contentValidator);
        desc.setValidator(fieldValidator);
        // The optional flag; when it was never set no attribute is written.
        desc = new XMLFieldDescriptorImpl(boolean.class, "_extendToPackage", "extend-to-package", NodeType.Attribute);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                LeakseekerRuleConditional target = (LeakseekerRuleConditional) object;
                if (!target.hasExtendToPackage()) {
                    return null;
                }
                return (target.getExtendToPackage() ? Boolean.TRUE : Boolean.FALSE);
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRuleConditional target = (LeakseekerRuleConditional) object;
                    // a null value clears the optional attribute
                    if (value == null) {
                        target.deleteExtendToPackage();
                        return;
                    }
                    target.setExtendToPackage(((Boolean) value).booleanValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return null;
            }
        };
        desc.setSchemaType("boolean");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        BooleanValidator typeValidator = new BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerRuleConditional.class;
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
