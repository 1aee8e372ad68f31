package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.registry.ReqParameters;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * The RegistryGet is a concrete class which implements FileSystem interface.
 * 
 * RegistryGet's methods are responsible for doing Get request from server side
 * registry.
 * 
 * 
 */

public class RegistryGet extends RegistryFileSystem {

    /**
     * private m_logger : holds the logger instance
     */
    private static Logger m_logger = RegistryLogger.getLogger();

    /**
     * RegistryGet Constructor : The constructor stores the request from the
     * client.
     * 
     * @param regReq
     *            : the request from the client to the registry
     * @param version
     *            : not used by this class.
     */
    public RegistryGet(RegistryRequest regReq, String version) {
        super(regReq);
    }

    /**
     * isFile implementation. Determine if this is a file or not
     * 
     * @param fileName
     *            - file name
     * @return true if the given fileName is considered to be a system file
     */
    @Override
    public synchronized boolean isFile(String fileName) {
        try {
            return isFile(LockingEngine.get(fileName));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * isDir implementation.Determine if the input path is an directory
     * or not.
     * 
     * @param dirName
     *            - directory name
     * @return true if the given directoryName is considered to be a directory
     */
    @Override
    public synchronized boolean isDir(String dirName) {
        try {
            return isDir(LockingEngine.get(dirName));
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized Element execute() throws PssInternalException {
        try {
            return doGetLogic();
        } catch (PssInternalException e) {
            return ReqParameters.getErrorElement(e, m_logger);
        }
    }

    /**
     * doGetLogic Method will handle the get logic for the given path request
     * from client.
     * 
     * @return SUCCEEDED message or the appropriate error number
     * @throws PssInternalException
     */
    private Element doGetLogic() throws PssInternalException {

        // local var's
        String currentToken = null; // Retrieve the first token of the <path>
                                    // String .
        Element result = null; // The element to print back to the client..

        // this path is the client path after it was converted to valid path in
        // the client
        if (m_registryReq.getPath().equals("")) {
            throw new InfraException(11164,
                    "Failed to get from registry. The path parameter value is empty.");
        } else {
            m_registryReq.setPath(m_registryReq.getPath().replace('\\', '/'));
        }

        // start to handle the path
        m_registryReq.setPath(RegistryUtils.convertToValidRegistryPath(
                    m_registryReq.getPath()));

        // this tokenizer represents the given path after it was converted to
        // valid path in the client.
        StringTokenizer strToken = new StringTokenizer(m_registryReq.getPath(),
                "/", false);

        String currentPath = CommunicationRootFolder
                .getFullPath(ReqParameters.REGISTRY_ROOT_PATH);

        // While still have path elements associated with this path,
        // Remove a token from the current token...
        while (strToken.hasMoreTokens()) {
            // hasMoreTokens was checked just before, so this catch only guards nextToken.
            try {
                currentToken = strToken.nextToken();
                // Add it to the full path... The
                // current token notes the last name in the path...
                currentPath = currentPath.concat(currentToken);
            } catch (NoSuchElementException e) {
                return result;
            }
            // The same order as the delete walk: directory with more tokens, whole directory,
            // element inside a file, whole file, and otherwise 11183.
            if (isDir(currentPath) && (strToken.hasMoreElements())) {
                currentPath = currentPath.concat("/");
            } else if (isDir(currentPath) && (!strToken.hasMoreElements())) {
                return getDirContents(currentPath);
            } else if (isFile(currentPath.concat(".xml"))
                    && (strToken.hasMoreElements())) {
                return getContentFromFileAndPath(currentPath, strToken);
            } else if (isFile(currentPath.concat(".xml"))
                    && (!strToken.hasMoreElements())) {
                return getFileContent(currentPath);
            } else {
                InfraException exception = new InfraException(
                        null,
                        "Failed to get registry data .path "
                                + m_registryReq.getPath()
                                + " doesn't exists .");
                exception.setErrorNumber(11183);
                exception.setParameter("path", m_registryReq.getPath());
                throw exception;
            }
        }
        // Reached only when the path has no tokens, e.g. "/" after normalisation, and then the
        // result is null.
        return result;
    } /* end of method - doGetLogic */

    /**
     * getFileContent method gets the currentPath from the request and get's the
     * file's content.
     * 
     * @param currentPath
     *            - path of the registry file
     * @return result Element containing the XML element representing the file
     *         content.
     * @throws PssInternalException
     */
    private Element getFileContent(String currentPath)
            throws PssInternalException {
        Element rootNode = null;
        m_logger.fine("Start Getting all parameters from registry file...");

        try {
            rootNode = Utils.parseFile(currentPath.concat(".xml"));
            return rootNode;
        } catch (Exception e) {
            m_logger.log(Level.FINE, "-1",
                    "Error in get registry file " + m_registryReq.getPath()
                            + " request :Failed to Get all parameters from registry file ",
                    null, e);
            InfraException exception = new InfraException(
                    e, "Failed to get registry file !path :"
                            + m_registryReq.getPath());
            // If the cause already carries an error number, it is kept; 11173 applies only when
            // none is set.
            exception.setErrorNumberIfNotSet(11173);
            exception.setParameter("path", m_registryReq.getPath());
            throw exception;
        }
    }

    /**
     * getContentFromfileAndPath method gets the currentPath from the request
     * and strToken (manage parameters).
     * 
     * @param currentPath
     *            - path of the registry file
     * @param strToken
     *            - Manage file parameters.
     * @return result Element containing the XML element representing the file
     *         content.
     * @throws PssInternalException
     */
    private Element getContentFromFileAndPath(String currentPath,
            StringTokenizer strToken) throws PssInternalException {
        Element result = null;
        Element rootNode = null;
        String currentElement;

        LinkedList<String> elementList = new LinkedList<String>();

        m_logger.fine("Getting parameters from registry file");
        // continue into file looking for parameter in order to get it.
        while (strToken.hasMoreTokens()) {
            currentElement = strToken.nextToken();
            elementList.add(currentElement);
        }
        try {
            rootNode = Utils.parseFile(currentPath.concat(".xml"));
        } catch (Exception e) {
            m_logger.log(Level.SEVERE, "1000330", null,
                    new Object[] { m_registryReq.getPath() }, e);
            InfraException exception = new InfraException(
                    e, "Failed to get a branch/parameter from a registry file "
                            + m_registryReq.getPath());
            exception.setErrorNumberIfNotSet(11174);
            exception.setParameter("path", m_registryReq.getPath());
            exception.setLogData("1000330",
                    new Object[] { m_registryReq.getPath() });
            throw exception;
        }
        // The walk must use up every name for a match, so the file's root element name is not part
        // of elementList; the first name is looked up as a child of the root.
        result = getRegistryXmlFile(rootNode, elementList.toArray(), 0);
        if (result == null) {
            InfraException exception = new InfraException(
                    null, "No data exists in registry file ! path  "
                            + m_registryReq.getPath());
            exception.setErrorNumber(11183);
            exception.setParameter("path", m_registryReq.getPath());
            throw exception;
        }
        return result;
    }

    /**
     * getDirContents method gets the currentPath from the request and search
     * all the files (*.xml) under this path.
     * 
     * @param currentPath
     *            - path of the registry file
     * @return Element containing the XML element representing the directory
     *         content.
     * @throws PssInternalException
     */
    private Element getDirContents(String currentPath)
            throws PssInternalException {
        Element AllRegistryDirData;

        m_logger.fine("Getting list of data from registry files !!");
        File registryDir = new File(currentPath);

        try {
            // Starting with null makes the root element be named after the directory's last path
            // part.
            AllRegistryDirData = null;
            AllRegistryDirData = getListOfRegistryFileData(registryDir,
                    AllRegistryDirData);
        } catch (Exception e) {
            InfraException exception = new InfraException(
                    e,
                    "Failed to get registry data of a directory and it's sub-directory!!");
            exception.setErrorNumberIfNotSet(11175);
            exception.setParameter("path", currentPath);
            exception.setLogData("1000329", new Object[] { currentPath });
            throw exception;
        }
        return AllRegistryDirData;
    }

    /**
     * getRegistryXmlFile : the method gets the xmlFile's rootNode , the
     * elementList Array contains the Paramaters to be found, and the first
     * index in the Array. The method gets the data from
     * the xml file (recursive) and the <strong>elementList.length</strong> args
     * is the index to look for data value in the file and return it.
     * 
     * @param rootNode
     *            - the registry XML file content
     * @param elementList
     *            - the names of elements that representing the path to the
     *            element that has to be returned from the file
     * @param i
     *            - defines the index in the elementList array of the child
     *            looked up under <code>rootNode</code> in each iteration
     *            of the algorithm.
     */
    public Element getRegistryXmlFile(Element rootNode, Object[] elementList,
            int i) {
        Element childElement = null;

        int length = elementList.length;

        //      
        // The found the element
        //      
        if (rootNode.getName().equals(elementList[length - 1]) && i == length) {
            return rootNode;
        }

        // still not found the element
        // get the next child
        if (!rootNode.getChildren().isEmpty()) {
            if ((childElement = rootNode.getChild((String) elementList[i])) == null) {
                //      
                // The requested element is not found
                //      
                m_logger.fine("Get request :Parameter or list of parameters does'nt exist in registry !!!!");
                rootNode = null;
                return null;
            } else
                rootNode = getRegistryXmlFile(childElement, elementList,
                        i + 1);
        } else {
            if (i != length - 1) {
                m_logger.fine("Get request: Parameter dont have value !!!");
                return null;
            }
            // String.equals(null) is false for non-null text, so this condition is true and a leaf
            // ends in null.
            if (!(rootNode.getText().equals(null))) {
                return null;
            }
        }

        return rootNode;
    }

    /**
     * getListOfRegistryFileData : the method gets registry directory data by
     * file xml parser and put the data into the req's <data> tag by a recursive
     * function that call to every directory in the given registry directory.
     * 
     * @param registryDir
     *            - <code>File</code> object that represents the directory in
     *            the registry.
     * @param AllDirData
     *            - XML Element representing the directories tree and the
     *            concatenated files content under this directory.
     * @throws PssInternalException
     */
    public Element getListOfRegistryFileData(File registryDir,
            Element AllDirData) throws PssInternalException {

        Element AllRegistryDirData = AllDirData;
        if (AllRegistryDirData == null) {
            AllRegistryDirData = getLastToken(registryDir.getAbsolutePath());
        }

        File[] ChildrenFileList = registryDir.listFiles();
        // An empty directory throws 11182. For subdirectories that error is caught by the caller
        // and skipped, so empty subdirectories stay as empty elements.
        if (ChildrenFileList.length == 0) {
            m_logger.fine("No files where under the requested directory "
                    + registryDir.getAbsolutePath() + ".!!");
            InfraException exception = new InfraException(
                    11182, "No data exists in the registry directory "
                            + registryDir.getAbsolutePath() + "");
            exception.setParameter("path", registryDir.getAbsolutePath());
            throw exception;
        }

        int numOfChildren = ChildrenFileList.length;
        for (int i = 0; i < numOfChildren; i++) {

            if (ChildrenFileList[i].isFile()) {
                try {
                    String absPath = ChildrenFileList[i].getAbsolutePath();
                    // A name shorter than four characters makes substring throw; that is caught
                    // below and reported as 11175. Non-".xml" files are skipped, and ".status"
                    // files are skipped without a log line.
                    if (absPath.substring(absPath.length()
                            - ".xml".length()).compareToIgnoreCase(".xml") != 0) {
                        if (!absPath.endsWith(".status")) {
                            m_logger.fine("Found unknown file under the registry: "
                                    + absPath);
                        }
                        continue;
                    }
                    Element rootNode = Utils.parseFile(absPath);
                    if (rootNode == null) {
                        m_logger.fine("Get all registry data from file failed ! "
                                + "path : "
                                + absPath
                                + ". file doesn't exists !! "
                                + "continueing process next file in registry....  ");
                        continue;
                    } else if (i != numOfChildren - 1) { // not the last child
                        AllRegistryDirData
                            .addContent(rootNode.detach());
                        
                    } else {
                        AllRegistryDirData
                            .addContent(rootNode.detach());
                        return AllRegistryDirData;
                    }
                } catch (Exception e) {
                    InfraException exception = new InfraException(
                            e, "Failed to get registry directory data! ");
                    exception.setErrorNumberIfNotSet(11175);
                    exception.setParameter("path", m_registryReq.getPath());
                    throw exception;
                }
            } // end - if it's a file

            else if (ChildrenFileList[i].isDirectory()) {
                try {
                    Element newEntryNode = getLastToken(ChildrenFileList[i]
                            .getAbsolutePath());
                    AllRegistryDirData.addContent(newEntryNode);
                    getListOfRegistryFileData(ChildrenFileList[i],
                            newEntryNode);
                } catch (Exception e) {
                    InfraException exception = new InfraException(
                            e, "Failed to get registry directory data! ");
                    exception.setErrorNumberIfNotSet(11175);
                    exception.setParameter("path", m_registryReq.getPath());
                    // An empty subdirectory (11182) is skipped, and every other failure stops the
                    // whole listing.
                    if (exception.getErrorNumber() == 11182) {
                        continue;
                    } else {
                        exception.setLogData("1000331",
                                new Object[] { m_registryReq.getPath() });
                        throw exception;
                    }
                } // end catch
            } // end else if
        }// end for
        return AllRegistryDirData;
    } /* end of method: getListOfRegistryFileData */

    /**
     * getLastToken : the method gets a string path . 
     * The method Builds a legal XML Element from the last name under the given
     * path.
     * 
     * @param currentPath
     *            - The origin path (created by the client) includes dir's names
     * 
     * @return XML Element - The name of the last dir under the given currentPath
     * 
     */
    private Element getLastToken(String currentPath) {
        Element lastToken = null;
        int lastSlashPosition = 0;
        int length = 0;

        // Backslashes are turned into forward slashes so lastIndexOf finds the final name on any
        // platform, e.g. "C:\r\cfg" gives "cfg". The name is then made into a valid XML element
        // name.
        currentPath = currentPath.replace('\\', '/');

        length = currentPath.length();

        lastSlashPosition = currentPath.lastIndexOf('/');

        lastToken = new Element(RegistryUtils
                .convertToValidXMLElementName(currentPath.substring(
                    lastSlashPosition + 1,
                    length)));

        return lastToken;
    }

    public boolean directoryDeleter(File dir) {
        return true;
    }

    /**
     * isValid
     * 
     * @param value
     * @param isElementName
     * @return boolean
     */
    @Override
    public boolean isValid(String value, boolean isElementName) {
        return true;
    }

    /**
     * create local path directory if needed
     * 
     * @param path
     * @return boolean
     */
    public boolean createPath(String path) {
        return true;
    }

    /**
     * prints the result to the client
     * 
     * @param result
     */
    public void printResult(Element result) {
        try {
            new XmlPrinter(result).print(System.out);
        } catch (PssInternalException e) {
            return;
        }
    }
}
