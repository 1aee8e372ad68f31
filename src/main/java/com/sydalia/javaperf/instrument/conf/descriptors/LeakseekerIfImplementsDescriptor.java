/*
 * Describes the leakseeker-if-implements element to Castor XML as a LeakseekerIfImplements,
 * extending the conditional-rule descriptor. The parent constructor runs first. Then a separate
 * parent instance is linked as the extended type, and the element name and element-definition flag
 * are set.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class LeakseekerIfImplementsDescriptor extends LeakseekerRuleConditionalDescriptor {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerIfImplementsDescriptor() {
        super();
        // A new parent instance is linked instead of this one, so the parent's own name and flags
        // stay untouched.
        super.setExtendsWithoutFlatten(new LeakseekerRuleConditionalDescriptor());
        _xmlName = "leakseeker-if-implements";
        _elementDefinition = true;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        if (_identity == null) {
            // This class never assigns _identity, so the lookup always falls through to the parent
            // descriptor.
            return super.getIdentity();
        } else {
            return _identity;
        }
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerIfImplements.class;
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
