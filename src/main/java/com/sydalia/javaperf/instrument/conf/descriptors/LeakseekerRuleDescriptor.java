/*
 * Tells Castor XML how to read and write a LeakseekerRule. A rule has four optional, repeatable
 * child elements in a fixed sequence: package, class, implements and extends conditions. Each list
 * is tied to the rule through an anonymous handler that reads the whole list, appends one parsed
 * child at a time, or clears it. The exclude- and include-filter descriptors run this constructor
 * through super(), so those elements accept the same children in the same order. Namespace,
 * identity and access mode are left unset.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import com.sydalia.javaperf.instrument.conf.LeakseekerRule;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class LeakseekerRuleDescriptor extends XMLClassDescriptorImpl {
    /**
     * The namespace fields are never assigned, so both namespace getters return null.
     */
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerRuleDescriptor() {
        super();
        _xmlName = "leakseeker-rule";
        // Marks the rule as a shared type rather than an element definition; the filter subclasses
        // set this to true.
        _elementDefinition = false;
        // Sequence compositor: children are expected in the order their descriptors are added
        // below, with package before class before implements before extends.
        setCompositorAsSequence();
        // These three locals are reused for each of the four children, and each block reassigns
        // all of them before use.
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.LeakseekerIfPackage.class, "_leakseekerIfPackageList",
                "leakseeker-if-package", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                LeakseekerRule target = (LeakseekerRule) object;
                // Returns the rule's whole set of package conditions for marshalling.
                return target.getLeakseekerIfPackage();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    // Each parsed leakseeker-if-package element arrives in its own call, so this
                    // appends rather than replaces.
                    target.addLeakseekerIfPackage((com.sydalia.javaperf.instrument.conf.LeakseekerIfPackage) value);
                } catch (Exception ex) {
                    // Any failure, including a ClassCastException from a value of the wrong type,
                    // becomes an IllegalStateException that carries only the original exception's
                    // text.
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    // A reset clears every package condition in one call instead of removing them
                    // one by one.
                    target.removeAllLeakseekerIfPackage();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                // Gives the unmarshaller an empty condition object to fill from the element's
                // content before it is passed to setValue.
                return new com.sydalia.javaperf.instrument.conf.LeakseekerIfPackage();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.LeakseekerIfPackage");
        desc.setHandler(handler);
        // Multivalued, so repeated leakseeker-if-package elements are all kept through the add
        // call rather than replacing one another.
        desc.setMultivalued(true);
        // Registered both as a field and as the next sequence position; the order of these two
        // calls relative to the other children fixes where the element may appear.
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        // minOccurs 0 lets a rule omit package conditions altogether, and no maximum is set.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // Class conditions follow the same pattern, second in the sequence: the getter returns the
        // list, each element is added, and a reset clears them.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.LeakseekerIfClass.class, "_leakseekerIfClassList",
                "leakseeker-if-class", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                LeakseekerRule target = (LeakseekerRule) object;
                return target.getLeakseekerIfClass();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    // Appends one class condition per parsed element, wrapping any failure as
                    // above.
                    target.addLeakseekerIfClass((com.sydalia.javaperf.instrument.conf.LeakseekerIfClass) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    target.removeAllLeakseekerIfClass();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.LeakseekerIfClass();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.LeakseekerIfClass");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        // As with packages, zero class conditions are allowed.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // Implements conditions come third in the sequence and are handled like the two above.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.LeakseekerIfImplements.class,
                "_leakseekerIfImplementsList", "leakseeker-if-implements", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                LeakseekerRule target = (LeakseekerRule) object;
                return target.getLeakseekerIfImplements();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    // Appends one implements condition per parsed element.
                    target.addLeakseekerIfImplements((com.sydalia.javaperf.instrument.conf.LeakseekerIfImplements) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    target.removeAllLeakseekerIfImplements();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.LeakseekerIfImplements();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.LeakseekerIfImplements");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        // Optional, with no upper bound on the count.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // Extends conditions come last in the sequence, with the same add-and-clear handling.
        desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.instrument.conf.LeakseekerIfExtends.class, "_leakseekerIfExtendsList",
                "leakseeker-if-extends", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue(Object object) throws IllegalStateException {
                LeakseekerRule target = (LeakseekerRule) object;
                return target.getLeakseekerIfExtends();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    // Appends one extends condition per parsed element.
                    target.addLeakseekerIfExtends((com.sydalia.javaperf.instrument.conf.LeakseekerIfExtends) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    LeakseekerRule target = (LeakseekerRule) object;
                    target.removeAllLeakseekerIfExtends();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.instrument.conf.LeakseekerIfExtends();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.instrument.conf.LeakseekerIfExtends");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        // Optional, so a rule with only other condition kinds, or none at all, still validates.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Nothing assigns _identity, so this returns null. The filter subclasses fall back to this
        // value.
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerRule.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor validates rule instances itself, using the field validators set up in the
        // constructor.
        return this;
    }

    public String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }
}
