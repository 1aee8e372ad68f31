package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.registry.ReqParameters;

import java.io.File;

import org.jdom.Element;
import org.jdom.IllegalAddException;

/**The abstract class <b>RegistrySetOperation</b> is in charge of manipulations on Registry files for setting up
 * an xml template.
 * <p>
 * This class derives from the <code>RegistryFileSystem</code> class to obtain features to be used by any operation.
 */
public abstract class RegistrySetOperation extends RegistryFileSystem
{
    /**
     * One logger is shared by every registry set operation.
     */
    static Logger m_logger = RegistryLogger.getLogger();
	/**
	 * Constructs RegistrySetOperation object accepting registry update request object.
	 * A derived class should call this constructor with constructing a real object from scratch.
	 * @param regReq registry xml structure
     * @see RegistryRequest
	 */
	public RegistrySetOperation(RegistryRequest regReq){
		super(regReq);
	}

    /**
     * Executes registry operation
     * @return response element describing the result of the execution
     */
    public abstract Element execute() throws PssInternalException;
	/**
         * Creates a new file located at <i>fileName</i>
	 * having <i>rootName</i> as the root name.
	 * @param fileName The name of the file.
	 * @param rootName The name of the root element.
         * @return String the name of the new created file
	 */
	protected synchronized String createFile(String fileName, String rootName) throws PssInternalException
	{
		try
		{
		    // Callers pass the path without the extension; ".xml" is added here and included in
		    // the returned name.
		    fileName = fileName.concat(".xml");
		    Utils.writeFile(LockingEngine.get(fileName), new Element(rootName), false);
			return fileName;
		}
		catch (Exception e)
		{
			m_logger.log(Level.SEVERE,"1000319",null,new Object[] { fileName }, e);
			throw new InfraException(e,"error creating file");
		}
	}
       /**
	 * Checks whether a registry file with the name <i>fileName</i> exists.
	 * @return True - the file exists, otherwise false
	 */

	protected synchronized boolean isFileExist(String fileName)
	{
        // As with createFile, ".xml" is added, so callers pass the bare path.
        boolean FILE_EXIST = false;
		try
                {
                        File fileExist = new File(fileName.concat(".xml"));//system file name
                        FILE_EXIST = fileExist.exists();
                        fileExist = null;
                        return FILE_EXIST;
                }
		catch (Exception e)
		{
			m_logger.log(Level.SEVERE,"1000320",null,new Object[] { fileName }, e);
            return false;
		}
	}
	 /**
         * Checks if input is filename.
         * Returns true if the check fails with an exception.
         */
        public synchronized boolean isFile(String fileName)
        {
             try
             {
               return isFile(LockingEngine.get(fileName));
             }
             catch(Exception e)
             {
                 // An exception during the check counts as "is a file", which sends the caller
                 // down the file-handling branches.
                 return true;
             }
        }

        /**
         * Checks if input is directory name.
         */
        public synchronized boolean isDir(String dirName)
        {
         try
         {
           return isDir(LockingEngine.get(dirName));
         }
         catch(Exception e)
         {
             // Unlike isFile, an exception during the check counts as "not a directory".
             return false;
         }
        }

       /**
         * Check whether the parameter name is valid.
	 * @param value string that represents a name
	 * @return true - valid
         */
	public boolean isValid(String value, boolean isElementName)
	{
		// Null and empty count as valid; only the first character is checked, and only for element
		// names.
		if (value == null || value.equals(""))
			return true;
		if (isElementName)
			if (value.charAt(0) == '<' || value.charAt(0) == '>' || value.charAt(0) == '&' || value.charAt(0) == '"' || value.charAt(0) == '\''
					|| (value.charAt(0) >= '0' && value.charAt(0) <= '9'))
				return false;
		return true;
	}

	/**
	 * Sets a branch represented by the parameter <i>elementList</i> into a jdom structure whise root is <i>rootNode</i>.
	 * This method is used for representing a non existing registry sub tree into the rootNode structure.
	 * @param rootNode The current position in the registry file tree.
	 * @param elementList An array which each element represents a node in a registry file tree.
	 * @param i The current position in the <i>elementList</i> list.
	 * @return True -  if success
	 */
	protected boolean buildPath(Element rootNode, Object[] elementList, int i) throws PssInternalException
	{
		int length = elementList.length;
		// the topmost new element is stored here
		Element newElement = rootNode;
		// Each new element is nested inside the previous one; for ["a","b"] under R this builds
		// R/a/b.
		for (int counter = i; counter < length; counter++)
		{
			if ((newElement = pushNewElement(rootNode, (String) elementList[counter])) == null)
			{
				return false;
			}
			rootNode = newElement; // drill down
		}
		// Only the deepest new element gets the value; the default hook accepts it without doing
		// anything.
		return setLastNode(newElement,m_registryReq);
	}

	/** Sets a value in the last element in the branch
	 * @param newElement set branch
	 * @return  set succeeded?
	 */
	protected boolean setLastNode(Element newElement, RegistryRequest _registryReq){return true;}

	/**
	 * Sets a value to a registry element, by default nothing is done. Derived classes may override it. */
	protected void setValue(Element rootNode, RegistryRequest _registryReq){;}

	/**
	 * Adds a new element into a tree whose root is <i>currentElement</i>.
	 * @param currentElement decides where to add the new element
	 * @param elementName name of the new added element
	 * @return new added element?
	 * @throws PssInternalException
	 */
	protected Element pushNewElement(Element currentElement, String elementName) throws PssInternalException
	{
		if (!isValid(elementName, true))
		{
			m_logger.fine("Parameter name is invalid !! exiting current set request.");
            InfraException exception =
                new InfraException(11152,
                                            "Illegal name: " + elementName + " cant set registry " + m_registryReq.getPath());
            exception.setParameter("path",m_registryReq.getPath());
            exception.setParameter("name",elementName);
            throw exception;
		}
		Element newElement = createARegistryElement(elementName);
		try
		{
			currentElement.addContent(newElement);
			return newElement;
		}
		catch (IllegalAddException e)
		{
			m_logger.log(Level.WARNING,"1000323",null,null,e);
			return null;
		}
	}

	/**
	 * Adds a new node represented by a jdom structure <i>newElement</i> into a currentElement.
	 * @param currentElement target, new branch will be added here
	 * @param newElement new branch to be added
	 * @return new branch after added?
	 */
	public Element pushNewElement(Element currentElement, Element newElement)
	{
		try
		{
			// detach removes the element from any current parent first, since JDOM refuses to add
			// an element that is still attached elsewhere.
			currentElement.addContent(newElement.detach());
			return newElement;
		}
		catch (IllegalAddException e)
		{
			m_logger.log(Level.WARNING,"1000323",null,null,e);
			return null;
		}
	}

	/**
	 *  Default directory deleter for RegistrySetDirectory
	 *  File directy to be deleted
	 *  @return boolean
	*/

	public boolean directoryDeleter(File dir){return true;}

	/**
	 * Saves the file represented by rootNode into a registry file
	 * @param file registry file handle
	 * @param updatedRootNode new branch to be added
	 * @return  saved successfully?
	 * @throws PssInternalException
	 */
	protected Element saveToFile(SafeFile file,Element updatedRootNode)throws PssInternalException
	{
		try
		{
			Utils.writeFile(file,updatedRootNode,false);
			return ReqParameters.getSucceededElement();
		}
		catch (Exception e)
		{
			String path;
			if(file != null)
				path =  file.getAbsolutePath();
			else
				path = "unknown";
            InfraException exception =
                new InfraException(e,"Registry error. Unable to parse the file");
            exception.setParameter("path",path);
            exception.setErrorNumber(11155);
            exception.setLogData("1000324",new Object[]{path});
            throw exception;
		}
	}

    /**
     * Get the root-element of the given registry file
     * @param file registry file handle
     * @throws PssInternalException
     * @return JDOM root-element of the given registry file
     */

     protected Element getRootElement(SafeFile file) throws PssInternalException
     {
        return Utils.parseFile(file.getPath());
     }


    /**
     * Create a XML registry element and if needed the real-name attribute.
     * @param elementName registry element name
     * @return JDOM Element New XML registry element
     */
     protected Element createARegistryElement(String elementName)
     {
        Element newElement = new Element(elementName);
        String realElementName = RegistryUtils.convertToRealXMLElementName(elementName);
        // When the name had to change for XML, the original name is kept in a "real-name"
        // attribute.
        if (!realElementName.equals(elementName))
        {
            try
            {
                newElement.setAttribute ("real-name",realElementName);
            }
            catch(Exception exception)
            {
                m_logger.fine("Could not create a real-name attribute for an invalid XML tag name : "+RegistryUtils.convertToRealXMLElementName(elementName));
            }
        }
        return newElement;
     }
}
