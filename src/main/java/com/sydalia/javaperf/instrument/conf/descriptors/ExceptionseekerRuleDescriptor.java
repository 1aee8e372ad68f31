package com.sydalia.javaperf.instrument.conf.descriptors;

import com.sydalia.javaperf.instrument.conf.ExceptionseekerRule;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for the shared rule content: four optional, repeatable condition lists, held
 * in a sequence. The include and exclude filters reuse it through extension. It is not an element
 * definition, so it describes content only.
 */
public class ExceptionseekerRuleDescriptor extends XMLClassDescriptorImpl {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public ExceptionseekerRuleDescriptor() {
        super();
        _xmlName = "exceptionseeker-rule";
        _elementDefinition = false;
        // Sequence compositor: the child elements are expected in the order they are registered
        // below, which is package, class, implements, then extends.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // The first argument is the element type of the list, not the list type, because the field
        // is marked multivalued further down.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage.class, "_exceptionseekerIfPackageList",
                "exceptionseeker-if-package", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRule target = (ExceptionseekerRule) object;
                return target.getExceptionseekerIfPackage();
            }

            // Each parsed element is appended, so repeated elements build up in document order.
            // Any failure, including a wrong type in the cast, is rethrown as
            // IllegalStateException with only the message text.
            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.addExceptionseekerIfPackage((com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Clears the whole list. Castor uses this to reset the field before it is repopulated.
            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.removeAllExceptionseekerIfPackage();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Gives Castor a fresh child object to fill in from the element being parsed.
            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.ExceptionseekerIfPackage");
        desc.setHandler(handler);
        // Multivalued plus minOccurs 0 means any number of elements is allowed, including none.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        // Registration order sets the position in the sequence. Moving these blocks changes which
        // element order validates.
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // The same pattern repeats for the class condition, in the second sequence position.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass.class, "_exceptionseekerIfClassList",
                "exceptionseeker-if-class", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRule target = (ExceptionseekerRule) object;
                return target.getExceptionseekerIfClass();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.addExceptionseekerIfClass((com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.removeAllExceptionseekerIfClass();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.ExceptionseekerIfClass");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // The implements condition comes third in the sequence.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements.class,
                "_exceptionseekerIfImplementsList", "exceptionseeker-if-implements", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRule target = (ExceptionseekerRule) object;
                return target.getExceptionseekerIfImplements();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.addExceptionseekerIfImplements((com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.removeAllExceptionseekerIfImplements();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.ExceptionseekerIfImplements");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // The extends condition comes last in the sequence.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends.class, "_exceptionseekerIfExtendsList",
                "exceptionseeker-if-extends", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                ExceptionseekerRule target = (ExceptionseekerRule) object;
                return target.getExceptionseekerIfExtends();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.addExceptionseekerIfExtends((com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    ExceptionseekerRule target = (ExceptionseekerRule) object;
                    target.removeAllExceptionseekerIfExtends();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.ExceptionseekerIfExtends");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // No identity field is set, so this returns null and rules have no identity key.
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.ExceptionseekerRule.class;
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
