/*
 * Describes the leakseeker-if-package element to Castor XML as a LeakseekerIfPackage, extending
 * the conditional-rule descriptor. The parent's constructor runs first. A separate parent instance
 * is then linked, and the element name and definition flag are set for this element.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class LeakseekerIfPackageDescriptor extends LeakseekerRuleConditionalDescriptor {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerIfPackageDescriptor() {
        super();
        // Linking a distinct parent object keeps its name and flags separate from those set on
        // this instance.
        super.setExtendsWithoutFlatten(new LeakseekerRuleConditionalDescriptor());
        _xmlName = "leakseeker-if-package";
        _elementDefinition = true;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // _identity is never assigned in this class, so the parent's identity is always used.
        if (_identity == null) {
            return super.getIdentity();
        } else {
            return _identity;
        }
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerIfPackage.class;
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
