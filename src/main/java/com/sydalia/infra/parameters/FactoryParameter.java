/*
 * Turns a jdom element into a parameter object. produce first rejects an element that has both a
 * flat value and parameter children, then returns a ComplexParameter if ComplexParameter.isComplex
 * accepts the element, otherwise a plain Parameter.
 */
package com.sydalia.infra.parameters;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class FactoryParameter {

    public Parameter produce(Element xml) throws PssInternalException {
        // This check runs before the type is chosen, so a mixed element throws instead of losing
        // either its value or its children.
        verifyNotAmbiguous(xml);
        if(ComplexParameter.isComplex(xml)) {
            return new ComplexParameter(xml, false);
        }
        return new Parameter(xml);
    }

    private void verifyNotAmbiguous(Element xml) throws PssInternalException {
        String value = ComplexParameter.getFlatValue(xml);
        boolean hasSubParameters = !xml.getChildren("parameter").isEmpty();
        if (value != null && hasSubParameters) {
            throw new InfraException(null, "Ambiguous parameter format, cannot have both value and sub parameters : \n\n" + new XmlPrinter(xml).toString());
        }
    }

}
