/*
 * Builds a Ddl from its XML element; the Ddl constructor does all the validation.
 */
package com.sydalia.shared.ddml.ddls;

import org.jdom.Element;

public class DdlsFactory 
{

    public static Ddl createDdl(Element inputDdl) 
    {
        return new Ddl(inputDdl);
    }
}
