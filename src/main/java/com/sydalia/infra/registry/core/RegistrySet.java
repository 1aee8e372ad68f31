package com.sydalia.infra.registry.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.registry.ReqParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Element;

/** The class <b>RegistrySet</b> handles <i>set request</i> issued by the client.
 *<p>
 * This class takes the registry request parameters and converts the registry parameters into a jdom element,
 * reads the registry file into a jdom document and <i> writes</i> the jdom element to jdom document.
 */
public class RegistrySet extends RegistrySetOperation
{
    /**
     *
     * Constructs registry set to perform and xml phamplate manipulation.
     */
	public RegistrySet(RegistryRequest regReq){
		super(regReq);
	}
	/**
	 * Executes registry set request.
	 * @return succeeded element on success, error element otherwise.
	 */
	public synchronized Element execute() throws PssInternalException
	{
		try
		{
			 // Request failures come back as an error element instead of escaping; other
			 // exceptions still propagate to the caller.
			 return doSetLogic();
		}
		catch(PssInternalException e)
		{
			return ReqParameters.getErrorElement(e,m_logger);
		}
	}

    /**
     *  Executes set registry operation.
     */
	private Element doSetLogic()
		throws PssInternalException
	{
		String currentToken = null;                              //current token holder
		String currentElement = null;
        String strFileFullName = null;
		LinkedList<String> elementList = new LinkedList<String>(); //list of the elements belonging to the current registry path
		Element rootNode = null;

		//empty request
		if (m_registryReq.getPath().equals(""))
		{
            InfraException exception =
                new InfraException(11165,"Registry set request parameter path is empty !");
            exception.setLogData("1000308",null);
            throw exception;
		}

		//prevent illegal registry values
		if (! isValid( ((RegSetRequestType) m_registryReq).getValue(), false))
		{
            String value = ((RegSetRequestType) m_registryReq).getValue();
            InfraException exception =
                new InfraException(11151,"Registry set request parameter value is invalid !");
            exception.setParameter("value",value);
            exception.setParameter("path",m_registryReq.getPath());
            exception.setLogData("1000309",new Object[]{value});
            throw exception;
		}

		//convert back slash to forward
		m_registryReq.setPath(m_registryReq.getPath().replace('\\','/'));
		m_registryReq.setPath(RegistryUtils.convertToValidRegistryPath(m_registryReq.getPath()));

		// In the main JVM, a non-main thread skips the write for ordinary registries and reports
		// success; proxy-specific registries are always written.
		if (!MainThread.isMainThread() && MainThread.isMainJvm() && !RegistryProxySpecificFiles.isSpecificRegistry(m_registryReq.getPath()))
		{
			return ReqParameters.getSucceededElement("No need to create, the create was done in the main!");
		}

		// Empty tokens are dropped, so "a//b" walks the same as "a/b".
		StringTokenizer strToken = new StringTokenizer(m_registryReq.getPath(), "/", false);
		//start from the registry root directory
		String currentPath = CommunicationRootFolder.getFullPath(ReqParameters.REGISTRY_ROOT_PATH);
		String rootPath = currentPath;

		while (strToken.hasMoreTokens()) //break down the request path
		{
			currentToken = strToken.nextToken();
			// No separator is added here; the root path is expected to end with one, and each
			// directory step appends "/" only when more tokens follow.
			currentPath = currentPath.concat(currentToken); //enter directory if exists
			// Canonical containment check: a token such as ".." that leaves the registry root is
			// rejected before anything is touched.
			if (!isWithinRoot(rootPath, currentPath))
			{
                InfraException exception =
                    new InfraException(11152,
                        "Illegal name: " + currentToken + " cant set registry " + m_registryReq.getPath());
                exception.setParameter("path",m_registryReq.getPath());
                exception.setParameter("name",currentToken);
                throw exception;
			}
			// Branch order matters: a directory is tested before "<path>.xml", so a directory and
			// a file of the same name resolve to the directory.
			if (isDir(currentPath) && strToken.hasMoreElements())
			{
				currentPath = currentPath.concat("/");
			}
			else if (isDir(currentPath) && !strToken.hasMoreElements()) // we cant edit a directory as a file
			{
                InfraException exception =
                    new InfraException(11162,"Registry set request can't set directory " + currentPath + " !");
                exception.setParameter("path",currentPath);
                exception.setLogData("1000310",new Object[]{currentPath});
                throw exception;
			}
			else if (isFile(currentPath.concat(".xml")) && strToken.hasMoreElements()) //file exists and we still have path tokens
			{
				//put all the request elements into a newList
				while (strToken.hasMoreTokens())
				{
					currentElement = strToken.nextToken();
					if (!isValid(currentElement, true)) // prevent illegal elements
					{
						m_logger.fine("Error in registry set request:Illegal prameter name " +  currentElement + ", cant set registry file.");
                        InfraException exception =
                            new InfraException(11152,
                                                        "Illegal name: " + currentElement + " cant set registry " + m_registryReq.getPath());
                        exception.setParameter("path",m_registryReq.getPath());
                        exception.setParameter("name",currentElement);
                        throw exception;
					}
					elementList.add(currentElement);
				}
				try
				{
                    strFileFullName = currentPath.concat(".xml");
					// A null root is treated as a failure; only the error number differs from a
					// failed traversal.
					rootNode = Utils.parseFile(strFileFullName);// parse the xml file to a jdom structure
					if(rootNode == null)
					{
                        InfraException exception =
                            new InfraException(11181,"Registry set request failed to set branch into a registry file !");
                        exception.setParameter("path",currentPath);
                        exception.setLogData("1000314",new Object[]{currentPath});
                        throw exception;
					}
					// Index 0 is compared with the file's root element; see setRegistryXMLFile for
					// how the path is matched.
					if (!setRegistryXMLFile(rootNode, elementList.toArray(), 0))
	                {
	                    InfraException exception =
	                         new InfraException(null,"Registry set request failed to set branch into a registry file !");
	                    exception.setErrorNumber(11161);
	                    exception.setParameter("path",currentPath);
	                    exception.setLogData("1000312",new Object[]{currentPath});
	                    throw exception;
	                }
					//Writes the jdom structure to the XML file
					Utils.writeFile(LockingEngine.get(strFileFullName), rootNode, false);
	                m_logger.fine("Set registry file succeeded .");
	                return ReqParameters.getSucceededElement("Registry set request succeeded !");
				}
				catch (FileNotFoundException e)
				{
                    InfraException exception =
                        new InfraException(e,"Registry set request failed. registry file or directory doesn't exists !");
                    exception.setErrorNumber(11181);
                    exception.setParameter("path",currentPath);
                    exception.setLogData("1000311",new Object[]{currentPath});
                    throw exception;

				}
				catch (Exception e)
				{
                    InfraException exception = new InfraException(e,"Registry set request failed !");
                    exception.setErrorNumber(11161);
                    exception.setParameter("path",currentPath);
                    exception.setLogData("1000312",new Object[]{currentPath});
                    throw exception;
				}
			}
			else if (isFile(currentPath.concat(".xml")) && !strToken.hasMoreElements() && !((RegSetRequestType) m_registryReq).canCreateDir()) // that is typically the last leaf in the registry tree
			{
				currentElement = ((RegSetRequestType) m_registryReq).getValue();
				if (!isValid(currentElement, false)) // prevent illegal elements
				{
                    InfraException exception =
                        new InfraException(11152,
                            "Illegal name: " + currentElement + " cant set registry " + m_registryReq.getPath());
                    exception.setParameter("path",m_registryReq.getPath());
                    exception.setParameter("name",currentElement);
                    exception.setLogData("1000313",new Object[]{currentElement});
                    throw exception;
				}
				elementList.add(currentElement);
				try
				{
                    strFileFullName = currentPath.concat(".xml");
					rootNode = Utils.parseFile(strFileFullName);
					// Write the new element into the registry file.
					Utils.writeFile(LockingEngine.get(strFileFullName), rootNode.setText(currentElement), false);
		            m_logger.fine("Set registry file succeeded !!");
		            return ReqParameters.getSucceededElement();
				}

                catch (FileNotFoundException e)
                {
                    InfraException exception =
                        new InfraException(e,"Registry set request failed. registry file or directory doesn't exists !");
                    exception.setErrorNumber(11181);
                    exception.setParameter("path",currentPath);
                    exception.setLogData("1000311",new Object[]{currentPath});
                    throw exception;
                }
                catch (Exception e)
                {
                    InfraException exception = new InfraException(e,"Registry set request failed !");
                    exception.setErrorNumber(11161);
                    exception.setParameter("path",currentPath);
                    exception.setLogData("1000312",new Object[]{currentPath});
                    throw exception;
                }
			}
			else if (!isFileExist(currentPath) && ((RegSetRequestType) m_registryReq).canCreateDir()) // build substructure of path.
			{
				m_logger.fine("Directory doesnt exist in path. Starting to create new path in registry..");
				try
                {
                	createPath(m_registryReq.getPath());
                }
				catch (Exception e)
                {
                    InfraException exception =
                        new InfraException(e,"Illegal name: " + currentElement + " cant set registry " + m_registryReq.getPath());
                    exception.setErrorNumber(11152);
                    exception.setParameter("path",m_registryReq.getPath());
                    exception.setParameter("name",currentElement);
                    exception.setLogData("1000316",new Object[]{currentPath});
                    throw exception;
                }
				m_logger.fine("Setting new file :Create path and Set Registry succeeded !!");
				return ReqParameters.getSucceededElement("Registry set request execute successfully !");
			}
			else if (isFileExist(currentPath) && ((RegSetRequestType) m_registryReq).canCreateDir()) // file already exists
            {
				m_logger.fine("Failed to create new registry file. file " + currentPath + " already exists.");
                InfraException exception =
                    new InfraException(null,"Registry create new file request failed. file already exists!");
                exception.setErrorNumber(11179);
                exception.setParameter("path",currentPath);
                throw exception;

            }
			else
			{
                InfraException exception = new InfraException(null,"Registry set request failed !");
                exception.setErrorNumber(11155);
                exception.setParameter("path",currentPath);
                throw exception;

			}
		}// end while
		// Reached only when the path has no tokens after normalisation; nothing is written.
		return ReqParameters.getSucceededElement("Registry set request executed successfully!");
	}

	/**
     *
     * This method initializes the registry element value to the parameter value from the <i>set request</i>.
     * @param rootNode JDOM elements that is to be initialized.
     */
	protected void setValue(Element rootNode, RegistryRequest _registryReq)
	{
		// A null value clears the element's text.
		rootNode.setText(((RegSetRequestType)_registryReq).getValue());
	}

	/**
	 * Sets a value of last element in set request.
	 * Overrides the default method comes from RegistrySetOperation.
	 * @param newElement
	 * @return set successfully?
	 */
	protected boolean setLastNode(Element newElement,RegistryRequest _registryReq)
	{
		// A null value leaves the new element empty and reports failure, which makes buildPath
		// fail too.
		if (((RegSetRequestType)_registryReq).getValue() != null)
		{
			newElement.addContent(((RegSetRequestType)_registryReq).getValue());
			return true;
		}
		return false;
	}

	/**
     *
     * This method create a new <i>registry path</i> including a new file and set a new value to a registry.
     * @param path The new path.
     * @throws Exception if an error occurs, example security error.
     */
	private synchronized void createPath(String path) throws Exception
	{
		String currentToken = null; //current token holder
		String fileName = null;     //file name
		//start from the registry root directory
		String currentPath = CommunicationRootFolder.getFullPath(ReqParameters.REGISTRY_ROOT_PATH);
		String rootPath = currentPath;
		StringTokenizer strPathToken = new StringTokenizer(path, "/", false);
		int tokens = strPathToken.countTokens();
		// A path with no tokens creates nothing and returns normally.
		if (tokens == 0)
		   return;
		// The loop stops one short so the last token stays in the tokenizer for the file name.
		for (int i = 1; i < (tokens); i++) //break down the request path
		{
			currentToken = strPathToken.nextToken();
			if (!isValid(currentToken, true))
			{
				throw new InfraException(null,"token (" + currentToken + ") is not valid");
			}
			currentPath = currentPath.concat("/").concat(currentToken); //create new directory
			if (!isWithinRoot(rootPath, currentPath))
			{
				throw new InfraException(null,"token (" + currentToken + ") is not valid");
			}

		}
		try
		{
			//create parent dir's path
			File dirPath = new File(currentPath);

			//retry mkdirs up to three times until the directory exists
			int tries= 3;
			// mkdirs is tried three times; a false return is not checked directly, only whether
			// the directory exists afterwards.
			while (!dirPath.exists())
			{
				if(tries == 0)
				{
				  m_logger.fine("Registry set request failed - create directories " + currentPath);
				  throw new InfraException(null,"failed mkdirs " + dirPath.getAbsolutePath());
				}
				dirPath.mkdirs();
				tries--;
			}

		}
		catch (SecurityException se)
		{
		   m_logger.log(Level.WARNING,"1000317",null,new Object[] { currentPath },se);
		   throw se;
		}
		// This is safe because tokens is at least 1 here.
		currentToken = strPathToken.nextToken();
		if (!isValid(currentToken, true) || !isWithinRoot(rootPath, currentPath + '/' + currentToken)) // cheack validity
		{
			throw new InfraException(null,"token (" + currentToken + ") is not valid");
		}
		//create xml file using the last request token as the file name.
		fileName = createFile(currentPath + '/' + currentToken, currentToken);
		if ( ((RegSetRequestType)m_registryReq).getValue() != null) //if there is a value append it to the file
		{
			try
			{
				// The value is added through a second read and write of the file just created.
				Utils.addElement(fileName, ((RegSetRequestType)m_registryReq).getValue(),m_registryReq);
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		m_logger.fine("create path succeeded !!");

	}

	/**
	 * Checks whether a path lies inside the registry root directory.
	 */
	private static boolean isWithinRoot(String rootPath, String path)
	{
		try
		{
			String root = new File(rootPath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// A separator is appended before the prefix test so "/reg2" is not accepted as inside
			// "/reg".
			String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
			return target.equals(root) || target.startsWith(rootPrefix);
		}
		catch (IOException e)
		{
			// Paths that cannot be resolved count as outside the root.
			return false;
		}
	}

	/**
	 * Sets set branch in the registry file sent by the client.
	 * @param rootNode jdom representation of the registry file
	 * @param elementList list of the elements belonging to the current registry path
	 * @param i current index in this list
	 * @return set succeeded?
	 * @throws PssInternalException
	 */
	private boolean setRegistryXMLFile(Element rootNode, Object[] elementList, int i) throws PssInternalException
	{
		Element childElement = null;
		String currentElement = null;
		int length = elementList.length;
        currentElement = (String) elementList[length - 1];
        //by closure we reached the last element, save all the children we've seen so far
		if (rootNode.getName().equals(currentElement) && i == length)
        {
            setValue(rootNode, m_registryReq);
            return true;
        }
		//go into an existing tree registry
		else if (!rootNode.getChildren().isEmpty())
		{
			// Existing children are followed by name; the first name that is not found starts
			// new-element creation from that index.
			currentElement = (String) elementList[i];
			childElement = rootNode.getChild(currentElement);
			if (childElement == null) //there is no such element
			{
				// A single missing leaf is created with the value directly, without going through
				// buildPath or setLastNode.
				if(i == length-1)
				{

                		String name = (String)elementList[i];
                		Element element = createARegistryElement(name);
                		rootNode.addContent(element.addContent(((RegSetRequestType)m_registryReq).getValue()));
                		return true;
                }
                else if(buildPath(rootNode,elementList,i))
					return true;
				else
                {
					m_logger.fine("!Error in setting registry file :Failed in creating path "
                    + ((RegSetRequestType)m_registryReq).getPath() + "!!");
					return false; //failed
                }
			}
			else
			{
				// The child's result is passed up, so this level fails if the deeper
				// level failed.
				return setRegistryXMLFile(childElement, elementList, i + 1); //iterate to a child element
			}
		}
		else // registry file exists and  we reached with just an "xml"
		{
			// An element with no children ends up here too, not only the file root; a null value
			// gives an empty leaf, which still counts as success.
			if(i== length-1)
			{
				String name = (String)elementList[i];
				Element element = createARegistryElement(name);
				if(((RegSetRequestType)m_registryReq).getValue() != null)
				{
					rootNode.addContent(element.addContent(((RegSetRequestType)m_registryReq).getValue()));
					return true;
				}
				else
				{
					rootNode.addContent(element);
					return true;
				}
			}
			if(buildPath(rootNode,elementList,i))
			        return true;
			else
            {
			    m_logger.fine("!Error in setting registry file :Failed in creating path "+((RegSetRequestType)m_registryReq).getPath()+"!!");
			    return false;
            }
		}
	}
}
