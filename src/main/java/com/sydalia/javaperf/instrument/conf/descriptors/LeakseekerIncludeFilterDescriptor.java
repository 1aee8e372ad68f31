/*
 * Describes the leakseeker-include-filter element to Castor XML as a LeakseekerIncludeFilter.
 * Through super(), the instance first receives the four sequenced condition lists of a rule. The
 * constructor then links a separate rule descriptor as parent and sets the element name and
 * definition flag.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class LeakseekerIncludeFilterDescriptor extends LeakseekerRuleDescriptor {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerIncludeFilterDescriptor() {
        super();
        // Links a fresh base-descriptor instance as the extended type. The condition fields
        // super() already added to this instance remain.
        super.setExtendsWithoutFlatten(new LeakseekerRuleDescriptor());
        _xmlName = "leakseeker-include-filter";
        // Turns on the flag the base constructor leaves false, marking this as a concrete element.
        _elementDefinition = true;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Nothing here assigns _identity, so the base class's identity is always returned.
        if (_identity == null) {
            return super.getIdentity();
        } else {
            return _identity;
        }
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerIncludeFilter.class;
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
