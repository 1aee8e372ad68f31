/*
 * Describes to the Castor XML framework how ContainerLeakseekerFilter maps to an element named
 * container-leakseeker-filter with no namespace. It declares no fields of its own. The constructor
 * runs the LeakseekerRulesDescriptor constructor and then links a separate
 * LeakseekerRulesDescriptor as the type it extends, so the element's content is described by that
 * parent.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class ContainerLeakseekerFilterDescriptor extends LeakseekerRulesDescriptor {

    /**
     * Never assigned, so getNameSpacePrefix returns null; together with the null URI, the element
     * is unqualified.
     */
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public ContainerLeakseekerFilterDescriptor() {
        super();
        _nsURI = null;
        _xmlName = "container-leakseeker-filter";
        _elementDefinition = true;
        
        // -- set extends
        setExtendsWithoutFlatten(new LeakseekerRulesDescriptor());
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * _identity is never set in this class, so the identity always comes from the parent
     * descriptor.
     */
    public FieldDescriptor getIdentity() {
        if (_identity == null) {
            return super.getIdentity();
        }
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.ContainerLeakseekerFilter.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

    /**
     * The descriptor acts as its own type validator instead of returning a separate object.
     */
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
