/*
 * Replaces a located registry element with a new branch element, then writes the tree to the
 * registry file through saveToFile and returns its succeeded element.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.SafeFile;

import org.jdom.Element;

public class RegistrySetBranch extends RegistrySetPartialBranch
{

    public RegistrySetBranch(RegistryRequest regReq){
    	super(regReq);

    }
    /**
     * @see RegistrySetPartialBranch#updateBranch(Element, Element, SafeFile, Element)
     */
    protected Element updateBranch(Element currentElement,Element partualBranchElement,SafeFile file,Element rootElement) throws PssInternalException
    {
        Element elTmp = currentElement.getParentElement();
        // With no parent the element is the root, so the new branch becomes the whole tree written
        // to the file.
        if(elTmp!=null)
        {
            currentElement.detach();
            // The new branch is appended at the end of the parent's content, not at the old
            // element's position; a null result means JDOM rejected the add.
            if(pushNewElement(elTmp,partualBranchElement)==null)
            {
                InfraException exception =
                    new InfraException(11161,
                                                "set branch failed " + file.getPath());
                exception.setParameter("path",file.getPath());
                throw exception;
            }
        }
        else rootElement = partualBranchElement;
        return saveToFile(file, rootElement);
    }
}
